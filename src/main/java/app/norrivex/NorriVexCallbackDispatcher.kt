/*
 * Implements a single-argument callback where kind picks one of sixteen actions, and each action
 * casts the argument to the type it needs. The actions post NorriVexTasks, launch an app, deliver
 * a camera JPEG, write RTSP and screensaver preferences, switch dark mode, report volume, set
 * brightness, forward motion events or speak text. The return value depends on the kind.
 * Fire-and-forget actions return Unit, preference writes and app launches return a Boolean, and
 * the volume query returns an Int. Work that touches the UI goes through manager.mainHandler or
 * activity.runOnUiThread.
 */
package app.norrivex

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import app.control.IndexedTask
import camera.CaptureCallback

private const val TAG = "NorriVexMgr"

/**
 * Single-argument NorriVex API callback whose behaviour is selected by [kind].
 */
class NorriVexCallbackDispatcher(
    val manager: NorriVexManager,
    val kind: Int
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?): Any? {
        return when (kind) {
            0 -> {
                val url = result as String
                // This kind posts NorriVexTask selector 0 to the main handler. Kind 8 runs
                // selector 1 through runOnUiThread, and kind 3 posts selector 2.
                manager.mainHandler.post(NorriVexTask(0, manager, url))
                Unit
            }
            1 -> {
                val packageName = result as String
                val context = manager.activity
                var started = false
                try {
                    val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
                    if (launchIntent != null) {
                        // Starts the other app in its own task instead of on top of this
                        // activity's task.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(launchIntent)
                        Log.i(TAG, "Started application: $packageName")
                        started = true
                    } else {
                        Log.w(TAG, "No launch intent for package: $packageName")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to start application $packageName: ${e.message}", e)
                }
                // The result is true only when startActivity returned without throwing. A missing
                // launch intent or an exception leaves it false.
                started
            }
            2 -> {
                // The argument is the consumer of the JPEG bytes. Each path below either calls it
                // directly, passing null when no image is available, or hands it to
                // CaptureCallback.
                val callback = result as (ByteArray?) -> Any?
                if (manager.isRtspRunning()) {
                    // Prefer the latest frame of the running RTSP stream
                    val latestJpegFrame = manager.rtspV2Server?.getLatestJpegFrame() ?: manager.rtspV1Server?.getLatestJpegFrame()
                    // The v2 server's frame is tried first. The v1 server is used only when v2 is
                    // absent or has no frame, and returning early here skips the camera capture.
                    if (latestJpegFrame != null) {
                        Log.d(TAG, "getCamshot: Using RTSP stream frame (${latestJpegFrame.size} bytes)")
                        callback(latestJpegFrame)
                        return Unit
                    }
                    Log.d(TAG, "getCamshot: RTSP running but no frame available yet")
                }
                val captureManager = manager.cameraCapture
                // takeIf drops a manager whose isInitialized is false, so an uninitialized camera
                // is handled the same as having no camera.
                val imageCapture = captureManager?.takeIf { it.isInitialized }?.imageCapture
                if (captureManager != null && imageCapture != null) {
                    val executor = captureManager.executor
                    if (executor == null) {
                        Log.e("CameraCaptureManager", "Camera executor not available")
                        callback(null)
                    } else {
                        Log.d("CameraCaptureManager", "Taking picture...")
                        // CameraX takes the picture asynchronously on the given executor, so this
                        // invoke returns Unit before the consumer receives any bytes.
                        imageCapture.takePicture(executor, CaptureCallback(captureManager, 10, callback))
                    }
                } else {
                    Log.w(TAG, "Camera capture not available (RTSP running or no camera)")
                    callback(null)
                }
                Unit
            }
            3 -> {
                val pin = result as String
                manager.mainHandler.post(NorriVexTask(2, manager, pin))
                // Returns true as soon as the task is posted, whatever the task later does with
                // the PIN.
                true
            }
            4 -> {
                val fps = result as Int
                val preferences = manager.halitePrefs
                // Out-of-range requests are clamped rather than rejected, so 60 is stored as 30
                // and 5 as 10.
                preferences.rtspFps = fps.coerceIn(10, 30)
                Log.i(TAG, "RTSP FPS set to ${preferences.rtspFps}")
                Unit
            }
            5 -> {
                val bitrate = result as Int
                val preferences = manager.halitePrefs
                // For example, 20000000 is stored as 10000000 and 100000 as 500000.
                preferences.rtspBitrate = bitrate.coerceIn(500000, 10000000)
                Log.i(TAG, "RTSP bitrate set to ${preferences.rtspBitrate} bps")
                Unit
            }
            6 -> manager.deviceControls.darkMode.setDarkMode(result as Boolean)
            7 -> {
                val mode = result as String
                try {
                    // The try/catch turns an exception from the preference setter into a false
                    // result instead of letting it escape the callback. Kinds 9 and 10 follow the
                    // same pattern.
                    manager.halitePrefs.screensaverMode = mode
                    Log.i(TAG, "Screensaver mode set to: $mode")
                    true
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to set screensaver mode: ${e.message}", e)
                    false
                }
            }
            8 -> {
                val url = result as String
                manager.activity.runOnUiThread(NorriVexTask(1, manager, url))
                Unit
            }
            9 -> {
                val source = result as String
                try {
                    manager.halitePrefs.screensaver.photoSourceType = source
                    Log.i(TAG, "Photo source set to: $source")
                    true
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to set photo source: ${e.message}", e)
                    false
                }
            }
            10 -> {
                val folder = result as String
                try {
                    manager.halitePrefs.screensaver.haMediaFolder = folder
                    Log.i(TAG, "HA Media folder set to: $folder")
                    true
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to set HA Media folder: ${e.message}", e)
                    false
                }
            }
            // Multiplying by 10 turns a level of 7 into a result of 70.
            11 -> manager.deviceControls.volumeManager.getLevel() * 10
            12 -> {
                // Map 0-255 brightness onto the 0-10 scale
                val level = ((result as Int) * 10 / 255).coerceIn(0, 10)
                val coordinator = manager.deviceControls
                // Integer division truncates, so 128 gives 1280/255 = 5 and 255 gives 10. The
                // IndexedTask's last argument is 0 here, while the volume path in the binary
                // dispatcher passes 1.
                coordinator.activity.runOnUiThread(IndexedTask(coordinator, level, 0))
                Unit
            }
            13 -> {
                if (result as Boolean) {
                    Log.d(TAG, "RTSP v2 motion detected - notifying callback")
                    // Kinds 13 and 14 differ only in their log text. Both notify only when the
                    // flag is true, and the safe call skips a null callback.
                    manager.motionCallback?.invoke()
                }
                Unit
            }
            14 -> {
                if (result as Boolean) {
                    Log.d(TAG, "RTSP v1 motion detected - notifying callback")
                    manager.motionCallback?.invoke()
                }
                Unit
            }
            else -> {
                val text = result as String
                Log.i(TAG, "speakText called: '$text', ttsReady=${manager.ttsReady}, tts=${manager.tts != null}")
                // Speaking requires both the ready flag and a non-null engine; otherwise the text
                // is only logged and dropped.
                if (manager.ttsReady && manager.tts != null) {
                    val params = Bundle()
                    // The music stream is passed as the TextToSpeech stream parameter.
                    params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC)
                    val tts = manager.tts
                    // QUEUE_FLUSH discards any utterance still queued. The utterance ID is built
                    // from the current time in milliseconds, and the logged value is speak's
                    // return code.
                    Log.i(
                        TAG,
                        "TTS speak result: ${tts?.speak(text, TextToSpeech.QUEUE_FLUSH, params, "api_tts_${System.currentTimeMillis()}")} for text: '$text'"
                    )
                } else {
                    Log.w(TAG, "TTS not ready - was setTts() called from MainActivity?")
                }
                Unit
            }
        }
    }
}
