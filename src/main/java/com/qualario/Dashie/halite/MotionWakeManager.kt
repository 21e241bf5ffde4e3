package com.qualario.Dashie.halite

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import standin.CameraFrameSource

/**
 * Runs the camera motion detector while the motion-wake mode is "camera", the camera permission is
 * granted and the RTSP server does not hold the camera (then the server reports motion itself).
 */
class MotionWakeManager(
    private val context: Context,
    private val prefs: HalitePreferences,
    private val onMotion: () -> Unit
) {
    var detector: CameraMotionDetector? = null
        private set
    private var rtspMode = false

    fun refresh() {
        val wanted = prefs.motionWakeMode == "camera" && !rtspMode &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        // Any unmet condition, including RTSP mode holding the camera, stops a running detector.
        if (!wanted) return stop()
        // Already running, so repeated refresh() calls do not restart it.
        if (detector != null) return
        // The threshold is passed as a lambda, so each call reads the current preference.
        val newDetector = CameraMotionDetector(CameraFrameSource()) { prefs.cameraWakeThresholdDouble }
        newDetector.onMotionDetected = onMotion
        newDetector.onMessage = { onMessage(this, it) }
        // The detector is kept only if start() succeeds, so a failed start is retried on the next
        // refresh().
        if (newDetector.start()) {
            detector = newDetector
            Log.i(TAG, "Camera motion wake started (threshold ${prefs.cameraWakeThresholdDouble}%)")
        }
    }

    fun setRtspMode(enabled: Boolean) {
        rtspMode = enabled
        refresh()
    }

    fun stop() {
        detector?.stop()
        detector = null
    }

    companion object {
        private const val TAG = "MotionWakeManager"

        @JvmStatic
        fun onMessage(manager: MotionWakeManager, message: String?) {
            Log.w(TAG, "Motion wake: $message")
        }
    }
}
