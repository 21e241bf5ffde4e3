package com.qualario.Dashie.halite

import android.os.Handler
import android.os.Looper
import standin.CameraFrameSource

/**
 * Compares each camera frame with the one before: the motion level is the share of sampled pixels
 * (in percent) whose brightness changed by more than [PIXEL_DELTA]. A level at or above
 * [thresholdPercent] is motion.
 */
class CameraMotionDetector(
    private val camera: CameraFrameSource,
    private val thresholdPercent: () -> Double
) {
    var onMotionDetected: (() -> Unit)? = null
    /** Every frame's motion level, 0 to 100, on the main thread. */
    var onMotionLevel: ((Int) -> Unit)? = null
    var onMessage: ((String?) -> Unit)? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Held in a field so that removeFrameListener receives the same instance that addFrameListener
     * was given.
     */
    private val frameListener: (CameraFrameSource.Frame) -> Unit = { processImage(this, it) }
    private var previous: IntArray? = null
    /**
     * Written on the frame thread and read on the main thread.
     */
    @Volatile
    var motionLevel = 0.0
        private set
    private var lastMotionAt = 0L
    var isRunning = false
        private set

    fun start(): Boolean {
        // A second start() does nothing and still reports success.
        if (isRunning) return true
        if (!camera.isAvailable) {
            onMessage?.invoke("No camera frames (set ${CameraFrameSource.PROPERTY})")
            return false
        }
        onCameraReady(this, camera)
        return true
    }

    fun stop() {
        if (!isRunning) return
        isRunning = false
        camera.removeFrameListener(frameListener)
        mainHandler.post(CameraMotionRunnable(this, 1))
    }

    companion object {
        const val PIXEL_DELTA = 30
        private const val FRAME_INTERVAL_MS = 500L
        private const val COOLDOWN_MS = 2000L
        private const val GRID = 64

        /** The camera is ready: frames start to arrive. */
        @JvmStatic
        fun onCameraReady(detector: CameraMotionDetector, camera: CameraFrameSource) {
            // Set before frames are requested, so the first posted check is not dropped.
            detector.isRunning = true
            camera.addFrameListener(detector.frameListener)
            camera.start(FRAME_INTERVAL_MS)
        }

        /** Analyzer: the motion level of a frame against the previous one (any thread). */
        @JvmStatic
        fun processImage(detector: CameraMotionDetector, frame: CameraFrameSource.Frame) {
            val luma = sample(frame)
            val before = detector.previous
            detector.previous = luma
            // The first frame after a release, or a frame of a new size, only becomes the
            // reference and yields no level.
            if (before == null || before.size != luma.size) return
            val changed = luma.indices.count { Math.abs(luma[it] - before[it]) > PIXEL_DELTA }
            // With a 64 x 64 sample (4096 points), 410 changed points give 10.0 percent.
            detector.motionLevel = changed * 100.0 / luma.size
            detector.mainHandler.post(CameraMotionRunnable(detector, 0))
        }

        @JvmStatic
        fun runMotionCheck(detector: CameraMotionDetector) {
            // Checks posted before stop() are dropped once the detector is stopped.
            if (!detector.isRunning) return
            detector.onMotionLevel?.invoke(detector.motionLevel.toInt())
            val now = System.currentTimeMillis()
            // Frames come every 500 ms, but a detection fires at most once per 2000 ms. The
            // threshold is read on every check. lastMotionAt starts at 0, so the first detection
            // fires at once.
            if (detector.motionLevel >= detector.thresholdPercent() && now - detector.lastMotionAt >= COOLDOWN_MS) {
                detector.lastMotionAt = now
                detector.onMotionDetected?.invoke()
            }
        }

        @JvmStatic
        fun runCameraRelease(detector: CameraMotionDetector) {
            // If start() runs between stop() and this, the release is skipped and the restarted
            // camera keeps running.
            if (detector.isRunning) return
            detector.camera.stop()
            detector.previous = null
            detector.motionLevel = 0.0
        }

        /** Brightness of a GRID x GRID sample of the frame. */
        private fun sample(frame: CameraFrameSource.Frame): IntArray {
            // A frame narrower or shorter than GRID is sampled at every pixel on that side.
            val cols = minOf(GRID, frame.width)
            val rows = minOf(GRID, frame.height)
            // Point i sits at row i / cols and column i % cols, scaled to the frame. For a 640 x
            // 480 frame, i = 65 reads y = 480 / 64 = 7, x = 640 / 64 = 10, index 7 * 640 + 10 =
            // 4490. Brightness weighs red, green and blue 299/587/114 per mille, giving 0 to 255.
            return IntArray(cols * rows) { i ->
                val pixel = frame.argb[(i / cols) * frame.height / rows * frame.width + (i % cols) * frame.width / cols]
                ((pixel shr 16 and 0xff) * 299 + (pixel shr 8 and 0xff) * 587 + (pixel and 0xff) * 114) / 1000
            }
        }
    }
}
