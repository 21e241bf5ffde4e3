package com.qualario.Dashie.halite.sidebar

import android.widget.TextView
import com.qualario.Dashie.halite.CameraMotionDetector
import standin.CameraFrameSource

/**
 * Live camera motion for the motion-wake settings: each level goes to the graph, and the text
 * shows the level with the peak of the last [PEAK_MS], to help pick a threshold.
 */
class MotionWakePreviewHelper(
    private val graph: MotionGraphView?,
    private val levelText: TextView?,
    private val thresholdPercent: () -> Double
) {
    private val recent = mutableListOf<Pair<Long, Int>>()
    private var detector: CameraMotionDetector? = null

    fun start(camera: CameraFrameSource = CameraFrameSource()) {
        // Calling start while the preview is running does nothing.
        if (detector != null) return
        // Without a camera, no detector is created and the text says so.
        if (!camera.isAvailable) {
            levelText?.text = "Camera not available"
            return
        }
        startDetector(this, camera)
    }

    fun stop() {
        detector?.stop()
        // Clearing the detector lets a later start create a new one.
        detector = null
    }

    private fun onLevel(level: Int) {
        val now = System.currentTimeMillis()
        recent.add(now to level)
        @Suppress("UNCHECKED_CAST")
        recent.removeAll(MotionFilterFunction(1, now - PEAK_MS) as (Pair<Long, Int>) -> Boolean)
        // The threshold is read for every level, so the graph's line follows changes made while
        // the preview runs.
        graph?.thresholdPercent = thresholdPercent()
        graph?.addSample(level, now)
        // The peak is the highest level among the samples still in [recent].
        levelText?.text = "Motion $level% (peak ${recent.maxOf { it.second }}%)"
    }

    companion object {
        const val PEAK_MS = 5_000L

        /** The camera is ready: the preview's detector starts. */
        @JvmStatic
        fun startDetector(helper: MotionWakePreviewHelper, camera: CameraFrameSource) {
            // onMotionLevel is set before start, so no level reported after starting is missed.
            helper.detector = CameraMotionDetector(camera, helper.thresholdPercent).also {
                it.onMotionLevel = { level -> helper.onLevel(level) }
                it.start()
            }
        }

        @JvmStatic
        fun isExpiredSample(limit: Long, sample: Pair<*, *>) = MotionGraphView.isExpiredSample(limit, sample)
    }
}
