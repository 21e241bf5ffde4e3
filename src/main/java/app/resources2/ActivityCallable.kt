/*
 * Maps an integer action code to one read or side effect on a MainActivity, so callers can hold a
 * no-argument function and get its result back as Any?. Getter codes return a manager or
 * controller, or null when the activity has none. Side-effect codes return Unit, and codes 21, 22,
 * 24 and 25 return a String or Boolean. Any code not matched returns a JSON status object. Some
 * codes chain more work by posting runnables to the main looper or the window's decor view, so
 * those effects finish after invoke has returned.
 */
package app.resources2

import android.Manifest
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import logging.AppLog
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.halite.VoiceLicenseManager
import org.json.JSONObject

class ActivityCallable(
    val activity: MainActivity,
    val action: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        val tag = activity.logTag
        // The pairs 0 and 11, 4 and 5, 14 and 26, and 15 and 27 each return the same object, so
        // either code of a pair gives the same result.
        return when (action) {
            0 -> activity.voiceCoordinator
            1 -> activity.halitePrefs
            2 -> {
                activity.immersiveModeController.reapply()
                Unit
            }
            3 -> {
                activity.kioskApiManager?.rtspV2Server?.rearmMotionDetection()
                Unit
            }
            4, 5 -> activity.screenController?.screenDimmer
            6 -> activity.ttsManager?.tts
            // Prefers the sidebar's manager; otherwise it builds a new VoiceLicenseManager, where
            // the !! throws NullPointerException if halitePrefs is null.
            7 -> {
                activity.sidebarController?.getVoiceLicenseManager()
                    ?: VoiceLicenseManager(activity, activity.halitePrefs!!)
            }

            // RTSP servers are stopped only when they are running, which frees the audio HAL
            // before voice starts; with no kiosk manager nothing is stopped.
            8 -> {
                val kioskApi = activity.kioskApiManager
                if (kioskApi == null || !kioskApi.isRtspRunning()) {
                    Log.i(tag, "🎤 Voice will initialize - RTSP not running, no need to stop")
                } else {
                    Log.i(tag, "🎤 Voice will initialize - stopping RTSP to release audio HAL")
                    activity.kioskApiManager?.stopRtspServers()
                }
                Unit
            }

            // After voice init the shared audio buffer goes to the kiosk manager; a null buffer
            // skips both the sharing and any RTSP restart.
            9 -> {
                val buffer = activity.voiceController?.getSharedAudioBuffer()
                Log.i(
                    tag,
                    "🎤 Voice initialized - SharedAudioBuffer: ${if (buffer != null) "available" else "null"}"
                )
                if (buffer != null) {
                    activity.kioskApiManager?.setSharedAudioBuffer(buffer)
                    Log.i(tag, "✓ SharedAudioBuffer passed to RTSP server for audio sharing")
                    if (activity.halitePrefs?.rtspEnabled == true) {
                        val kioskApi = activity.kioskApiManager
                        // The action-8 runnable is posted only when RTSP is enabled in prefs but
                        // not running, and it runs 100 ms later on the main looper.
                        if (kioskApi == null || !kioskApi.isRtspRunning()) {
                            Log.i(tag, "🎤 Restarting RTSP with shared audio after voice init")
                            Handler(Looper.getMainLooper()).postDelayed(
                                ActivityActionRunnable(activity, 8),
                                100L
                            )
                        }
                    }
                }
                Unit
            }

            10 -> activity.voiceController
            11 -> activity.voiceCoordinator
            12 -> activity.screenController
            13 -> activity.lightSensorController
            14 -> activity.authManager
            15 -> activity.telemetryBridge
            16 -> activity.webView
            17 -> {
                activity.startLockToApp()
                Unit
            }
            18 -> {
                Log.i(tag, "🔓 Stopping Lock to App mode")
                // A stopLockTask failure is only logged, and immersive mode is still turned off
                // afterwards.
                try {
                    activity.stopLockTask()
                    Log.i(tag, "🔓 Screen pinning stopped successfully")
                } catch (e: Exception) {
                    AppLog.log(
                        "🔓 Failed to stop screen pinning: ",
                        e.message,
                        tag
                    )
                }
                activity.setImmersiveMode(false)
                Unit
            }

            // Posts ActivityRunnable with action 2, which calls applyImmersiveMode(true, locked);
            // null prefs give locked false.
            19 -> {
                activity.window.decorView.post(
                    ActivityRunnable(
                        2,
                        activity,
                        activity.halitePrefs?.lockToApp ?: false
                    )
                )
                Unit
            }

            20 -> {
                Log.i(tag, "🚪 Exiting app safely")
                // Any exception from stopLockTask is swallowed, so finishAffinity still runs.
                try {
                    activity.stopLockTask()
                    Log.i(tag, "🚪 Screen pinning stopped for exit")
                } catch (_: Exception) {
                }
                activity.finishAffinity()
                Unit
            }

            // The v2 stream URL wins over v1. With no kiosk manager, or with neither URL set, the
            // result is an empty string.
            21 -> {
                activity.kioskApiManager?.let { kioskApi ->
                    (kioskApi.rtspV2Server?.streamUrl
                        ?: kioskApi.rtspV1Server?.streamUrl)
                } ?: ""
            }

            22 -> activity.kioskApiManager?.isRtspRunning() ?: false
            23 -> {
                val rtspEnabled = activity.halitePrefs?.rtspEnabled ?: false
                AppLog.logFlag("handleRestartRtspServerIfNeeded: rtspEnabled=", tag, rtspEnabled)
                // When enabled, the servers stop now and action 7 is posted on the main looper
                // 1000 ms later. When disabled, nothing is stopped or posted.
                if (rtspEnabled) {
                    Log.i(tag, "📹 Stopping RTSP server to release resources...")
                    activity.kioskApiManager?.stopRtspServers()
                    Handler(Looper.getMainLooper()).postDelayed(
                        ActivityActionRunnable(activity, 7),
                        1000L
                    )
                } else {
                    Log.i(tag, "RTSP restart not needed (disabled)")
                }
                Unit
            }

            24 -> activity.screenController?.hasCameraPermission() ?: false
            25 -> ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
            26 -> activity.authManager
            27 -> activity.telemetryBridge
            28 -> activity.sidebarController
            else -> {
                // Any code outside 0 to 28, negatives included, returns this object. A missing
                // voice controller reports false for both voice flags, and cameraStreamActive is
                // always false.
                JSONObject().apply {
                    put("wakeWordActive", activity.voiceController?.isWakeWordActive() ?: false)
                    put(
                        "voiceInteractionActive",
                        activity.voiceController?.isVoiceInteractionActive() ?: false
                    )
                    put("cameraStreamActive", false)
                }
            }
        }
    }
}
