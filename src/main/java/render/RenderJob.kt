package render

import java.util.concurrent.BlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import scaling.ScaleMode

/** Stands in for RootEncoder's GL render thread state, which TaskRunner's last type draws. */
interface RenderJob {
    /**
     * Shared as an AtomicBoolean, so a change made on another thread is visible without a lock.
     */
    val running: AtomicBoolean
    val frameQueue: BlockingQueue<*>
    val surface: Target
    val encoder: Target
    val camera: Target
    val offscreen: Target
    val recorder: Target
    val output: Output
    val frameTimer: FrameTimer
    val transformMode: Enum<*>
    val mirrorEnabled: Boolean
    val rotationEnabled: Boolean
    val width: Int
    val height: Int
    val screenWidth: Int
    val screenHeight: Int
    val scaleMode: ScaleMode

    /** An EGL surface: drawable while available and current. */
    interface Target {
        val available: AtomicBoolean

        fun makeCurrent(): Boolean

        fun swapBuffers()
    }

    interface Output {
        val available: AtomicBoolean
        val cameraTexture: Any
        val screen: Any

        fun prepareFrame(offscreen: Boolean)

        fun renderTo(mirror: Boolean, width: Int, height: Int)
    }

    interface FrameTimer {
        val enabled: Boolean
        val startTime: Long
        /**
         * This is the only writable timer value. startTime and interval are read-only here, so
         * whoever draws can only move nextTime forward.
         */
        var nextTime: Long
        val interval: Long
    }
}
