/*
 * Performs one deferred UI or service action on a MainActivity, picking the action by an integer
 * taskId when run() is called. Instances are posted to a Handler or View, often with a delay, so
 * the activity's fields are read when the action runs, not when it is built. Several actions pair
 * with ActivityValueCallback: it posts task 10 after a keyboard appears, task 11 after RTSP motion
 * mode is enabled and task 4 after RTSP servers stop. Task 9 posts task 13 to itself, so preparing
 * the wake-word recorder and recording a sample happen in order about one second apart.
 */
package app.resources2

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.functions.DispatchFunction
import app.wakeword.WakeWordSampleRecorder
import com.qualario.Dashie.MainActivity

/**
 * Optional managers are reached through safe calls, so when one is null the matching task does
 * nothing instead of throwing.
 */
class ActivityActionRunnable(
    val activity: MainActivity,
    val taskId: Int
) : Runnable {

    override fun run() {
        when (taskId) {
            // Tasks 0 and 2 both hide the keyboard, and tasks 15 and 18 both reset the dimmer
            // timer.
            0 -> activity.hideKeyboard()

            1 -> {
                activity.kioskApiManager?.startRtspServer()
                Log.i(activity.logTag, "RTSP camera server auto-started")
            }

            2 -> activity.hideKeyboard()

            3 -> {
                try {
                    // The voice coordinator is shut down before the new launch intent starts, so
                    // it is stopped before the process exits.
                    activity.voiceCoordinator?.shutdown()
                    val packageManager = activity.packageManager
                    val intent = packageManager.getLaunchIntentForPackage(activity.packageName)
                    intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)

                    Log.i(
                        activity.logTag,
                        "✅ New instance started, finishing current activity..."
                    )

                    // finishAffinity closes this task's activities, and Runtime.exit(0) then ends
                    // the process, so only the freshly launched instance remains.
                    activity.finishAffinity()
                    Runtime.getRuntime().exit(0)
                } catch (e: Exception) {
                    Log.e(activity.logTag, "Error restarting app: ${e.message}", e)
                }
            }

            4 -> {
                Log.i(
                    activity.logTag,
                    "handleRtspEnabledChange: Restarting motion detection after delay"
                )
                activity.screenController?.disableRtspMotionMode()
            }

            5 -> {
                try {
                    activity.voiceCoordinator?.shutdown()
                    // The field is cleared after shutdown, so later code on this activity cannot
                    // reach the stopped coordinator.
                    activity.voiceCoordinator = null
                    activity.recreate()

                    Log.i(activity.logTag, "✅ Activity recreated")
                } catch (e: Exception) {
                    Log.e(activity.logTag, "Error soft restarting app: ${e.message}", e)
                }
            }

            6 -> Toast.makeText(
                activity,
                "App is locked → unlock in side menu",
                Toast.LENGTH_LONG
            ).show()

            7 -> {
                // started is null when kioskApiManager is null, and the log then shows "null" as
                // the result.
                val started = activity.kioskApiManager?.startRtspServer()
                Log.i(
                    activity.logTag,
                    "📹 RTSP camera server restart result: $started"
                )
            }

            8 -> activity.kioskApiManager?.startRtspServer()

            9 -> {
                // Without RECORD_AUDIO the task only logs; no recorder is created and no sample is
                // scheduled.
                if (ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    Log.e(activity.logTag, "Microphone permission required")
                } else {
                    // Create the sample recorder on first use
                    if (activity.sampleRecorder == null) {
                        // The recorder and its two callbacks are set only once; later task 9 runs
                        // reuse the same recorder and keep its callbacks.
                        val recorder = WakeWordSampleRecorder()
                        activity.sampleRecorder = recorder
                        recorder.onProgress = DispatchFunction(4)
                        recorder.onComplete = TaskCallback(0, activity)
                    }
                    // Task 13 runs about 1000 ms later on the main looper and calls recordSample
                    // on the recorder stored above.
                    Handler(Looper.getMainLooper()).postDelayed(
                        ActivityActionRunnable(
                            activity,
                            13
                        ), 1000L
                    )
                }
            }
            10 -> {
                // The script acts only when the focused element is an INPUT or TEXTAREA, and
                // smooth scrolling places it in the vertical centre. The null callback discards
                // the script's result.
                activity.webView.evaluateJavascript(
                    """
            (function() {
                var focused = document.activeElement;
                if (focused && (focused.tagName === 'INPUT' || focused.tagName === 'TEXTAREA')) {
                    focused.scrollIntoView({ behavior: 'smooth', block: 'center' });
                }
            })();
            """.trimIndent(), null
                )
            }

            11 -> {
                Log.i(
                    activity.logTag,
                    "startRtspServerWithCameraRelease: Starting RTSP server after delay"
                )
                activity.kioskApiManager?.startRtspServer()
            }

            12 -> {
                // Null prefs count as "disabled", so motion is ignored unless the mode is exactly
                // "camera".
                val mode = activity.halitePrefs?.motionWakeMode ?: "disabled"
                if (mode != "camera") {
                    Log.v(activity.logTag, "RTSP motion detected but ignored (mode: $mode)")
                } else if (activity.screenController?.isExternalAppActive() == true) {
                    Log.i(
                        activity.logTag,
                        "RTSP motion detected during external app - bringing Dashie back"
                    )
                    activity.screenController?.triggerReturnFromExternalApp()
                } else {
                    activity.screenController?.screenDimmer?.resetTimer()
                    Log.d(
                        activity.logTag,
                        "RTSP motion detected - waking screen"
                    )
                }
            }

            13 -> activity.sampleRecorder?.recordSample()
            14 -> activity.screenController?.screenDimmer?.dimNow()
            15 -> activity.screenController?.screenDimmer?.resetTimer()
            16 -> activity.screenController?.screenDimmer?.screenOff()
            17 -> {
                activity.sidebarController?.updatePinStatusUI()
                Log.i(activity.logTag, "PIN changed via API - sidebar updated")
            }
            18 -> activity.screenController?.screenDimmer?.resetTimer()
            else ->  activity.screenController?.screenDimmer?.screenOn()
        }
    }
}
