/*
 * Routes one value from a setting change or event to the MainActivity subsystem chosen by taskId.
 * Most branches turn the value into a direct call on a manager, a window flag change or a guarded
 * JavaScript call in the WebView. RTSP toggling works with ActivityActionRunnable through the main
 * looper. Enabling switches the screen controller to RTSP motion mode and then starts the server
 * 500 ms later as task 11. Disabling stops the servers and then posts task 4 after 500 ms.
 */
package app.resources2

import android.Manifest
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.qualario.Dashie.MainActivity

/**
 * Callback that receives one value and handles it according to taskId. Each branch casts value to its
 * expected type, so a value of another type throws ClassCastException.
 */
class ActivityValueCallback(
    val activity: MainActivity, val taskId: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (taskId) {
            0 -> {
                // A null value fails this cast just as a value of another type does.
                val visible = value as Boolean
                if (visible) {
                    Log.i(
                        activity.logTag,
                        "🔧 Fire tablet: Keyboard shown - ensuring focused input is visible"
                    )
                    // Delay to allow layout to adjust, then scroll focused element into view
                    activity.webView.postDelayed(
                        ActivityActionRunnable(
                            activity,
                            10
                        ), 300
                    )
                } else {
                    Log.i(activity.logTag, "🔧 Fire tablet: Keyboard hidden")
                }
            }

            1 -> activity.sidebarController?.updateAutoBrightnessDisplay(value as Int)
            2 -> activity.wifiLockManager?.updateState(value as Boolean)
            3 -> {
                // The Int is written into the script as a decimal literal; for example 15 gives
                // "window.setAutoReloadStaleMinutes(15);". The if guard makes the call a no-op
                // when the page does not define the function.
                val minutes = value as Int
                activity.webView.evaluateJavascript(
                    "if (window.setAutoReloadStaleMinutes) window.setAutoReloadStaleMinutes($minutes);",
                    null
                )
            }

            4 -> {
                // A Kotlin Boolean prints as the JavaScript literal true or false, so the page
                // receives a real boolean.
                val enabled = value as Boolean
                activity.webView.evaluateJavascript(
                    "if (window.setPingKeepAliveEnabled) window.setPingKeepAliveEnabled($enabled);",
                    null
                )
            }

            5 -> {
                // The mode string is only logged; refreshMotionWake takes no argument.
                val mode = value as String
                Log.i(activity.logTag, "Motion wake mode changed to: $mode")

                activity.screenController?.refreshMotionWake()
            }

            6 -> {
                val enabled = value as Boolean
                // FLAG_KEEP_SCREEN_ON is added or cleared to match the value. Immersive mode is
                // then reapplied after the window flag change.
                if (enabled) {
                    activity.window.addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    )
                } else {
                    activity.window.clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    )
                }
                activity.immersiveModeController.reapply()
            }

            7 -> {
                val enabled = value as Boolean
                // Enabling starts the API but starts SSDP only when ssdpEnabled is true, and null
                // prefs count as false. Disabling stops both the API and SSDP whatever the SSDP
                // setting is.
                if (enabled) {
                    activity.kioskApiManager?.startNorriVexApi()
                    if (activity.halitePrefs?.ssdpEnabled == true) {
                        activity.ssdpService?.start()
                    }
                } else {
                    activity.kioskApiManager?.stopNorriVexApi()
                    activity.ssdpService?.stop()
                }
            }

            8 -> {
                val enabled = value as Boolean
                Log.i(
                    activity.logTag,
                    "handleRtspEnabledChange: enabled=$enabled, norriVexManager=${if (activity.kioskApiManager != null) "exists" else "NULL"}"
                )
                if (enabled) {
                    // Both camera and microphone must be granted. If either is missing, the
                    // launcher asks for both, and RTSP is not started on this path.
                    val cameraGranted = ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                    val micGranted = ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED

                    if (cameraGranted && micGranted) {
                        activity.screenController?.enableRtspMotionMode()

                        // delay after unregistering motion receiver to let camera release at the OS level before RTSP server tries to open it
                        Handler(Looper.getMainLooper()).postDelayed(
                            ActivityActionRunnable(
                                activity,
                                11
                            ), 500
                        )
                    } else {
                        // Don't start RTSP yet - request permissions first
                        Log.i(
                            activity.logTag,
                            "handleRtspEnabledChange: Missing permissions (camera=$cameraGranted, mic=$micGranted), requesting..."
                        )
                        activity.rtspPermissionLauncher.launch(
                            arrayOf(
                                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
                            )
                        )
                    }
                } else {
                    // The servers are stopped before task 4 is scheduled, so the 500 ms delay
                    // counts from after the stop call.
                    activity.kioskApiManager?.stopRtspServers()
                    // Restart motion detection - delay to let camera release
                    Handler(Looper.getMainLooper()).postDelayed(
                        ActivityActionRunnable(
                            activity, 4
                        ), 500
                    )
                }
            }

            9 -> {
                val enabled = value as Boolean
                // Toggle motion detection on both RTSP servers
                activity.kioskApiManager?.let { manager ->
                    if (enabled) {
                        manager.rtspV2Server?.enableMotionDetection()
                        manager.rtspV1Server?.enableMotionDetection()
                    } else {
                        manager.rtspV2Server?.disableMotionDetection()
                        manager.rtspV1Server?.disableMotionDetection()
                    }
                }
            }

            10 -> {
                @Suppress("UNCHECKED_CAST")
                val callback = value as (Boolean) -> Unit
                // When screenController is null, the elvis operator calls callback(false) at once,
                // so the caller still gets an answer without a permission prompt.
                activity.screenController?.requestCameraPermission(callback) ?: callback.invoke(
                    false
                )
            }

            11 -> {
                // The engine and the ready flag are set together on the manager. With a null
                // manager the engine is dropped and nothing is logged.
                val tts = value as TextToSpeech
                activity.kioskApiManager?.apply {
                    this.tts = tts
                    ttsReady = true
                    Log.i("NorriVexMgr", "TTS engine set from MainActivity")
                }
            }

            else -> {
                // Any unmatched id expects a Boolean and passes it to an ActivityRunnable run
                // on the UI thread.
                activity.runOnUiThread(ActivityRunnable(3, activity, value as Boolean))
            }
        }
    }
}
