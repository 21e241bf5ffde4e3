package com.qualario.Dashie.halite

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager

/**
 * Inactivity timer and dim overlay. After the screensaver timeout the overlay fades in (dim or
 * black, by mode); any touch or resetTimer fades it out again. Other modes keep the overlay clear
 * and leave the content to the screen controller, which follows onDimStateChanged.
 */
class ScreenDimmer(
    private val activity: Activity,
    private val prefs: HalitePreferences,
    private val overlay: View,
    private val background: View
) {
    /** Called with false when the screen goes off (black), true when it comes back. */
    var onScreenStateChanged: ((Boolean) -> Any?)? = null
    /** Called with true when the screensaver starts, false when it ends. */
    var onDimStateChanged: ((Boolean) -> Any?)? = null

    var isDimmed = false
        private set
    var isScreenOff = false
        private set
    private var dimmingDisabled = false

    private val handler = Handler(Looper.getMainLooper())
    private val timeoutTask = ScreenDimmerRunnable(this, 1)
    private val wakeTask = ScreenDimmerRunnable(this, 0)
    private var animator: ValueAnimator? = null

    /** Turns the screensaver on or off as a whole (a timeout of 0 means never). */
    val dimmingEnabledHandler: (Boolean) -> Any? = ScreenDimmerCallback(prefs, this, 0)
    /** Starts (true) or ends (false) the screensaver now. */
    val dimmingActiveHandler: (Boolean) -> Any? = ScreenDimmerCallback(prefs, this, 1)
    /** Holds the timer (true) while something else owns the screen, e.g. an external app. */
    val dimmingDisabledHandler: (Boolean) -> Any? = ScreenDimmerCallback(prefs, this, 2)

    /** A touch or other activity: wakes the screen and starts the timeout again. Any thread. */
    fun resetTimer() {
        handler.removeCallbacks(timeoutTask)
        if (isDimmed || isScreenOff) {
            handler.post(wakeTask)
        } else {
            armTimer()
        }
    }

    fun dimNow() {
        handler.removeCallbacks(timeoutTask)
        startFadeOut(this)
    }

    fun screenOff() {
        handler.removeCallbacks(timeoutTask)
        animator?.cancel()
        overlay.visibility = View.VISIBLE
        background.alpha = 1f
        setWindowBrightness(0f)
        isScreenOff = true
        if (!isDimmed) {
            isDimmed = true
            onDimStateChanged?.invoke(true)
        }
        onScreenStateChanged?.invoke(false)
    }

    fun screenOn() {
        if (isDimmed || isScreenOff) startFadeIn(this) else armTimer()
    }

    fun release() {
        handler.removeCallbacks(timeoutTask)
        handler.removeCallbacks(wakeTask)
        animator?.cancel()
    }

    private fun armTimer() {
        handler.removeCallbacks(timeoutTask)
        val timeout = prefs.screensaverTimeout
        if (timeout > 0 && !dimmingDisabled) {
            handler.postDelayed(timeoutTask, timeout * 1000L)
        }
    }

    private fun animateTo(target: Float, kind: Int, onEnd: () -> Any = ::dimCallback) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(background.alpha, target).apply {
            duration = FADE_MS
            addUpdateListener(ScreenDimmerAnimatorListener(this@ScreenDimmer, kind))
            start()
        }
        handler.postDelayed({ onEnd() }, FADE_MS)
    }

    private fun setWindowBrightness(value: Float) {
        val params = activity.window.attributes
        params.screenBrightness = value
        activity.window.attributes = params
    }

    companion object {
        private const val TAG = "ScreenDimmer"
        private const val FADE_MS = 800L
        const val DIM_ALPHA = 0.85f

        /** Dim: the overlay fades in to the mode's darkness. */
        @JvmStatic
        fun startFadeOut(d: ScreenDimmer) {
            if (d.isDimmed) return
            val mode = d.prefs.screensaverMode
            Log.i(TAG, "Screensaver on (mode: $mode)")
            d.isDimmed = true
            d.overlay.visibility = View.VISIBLE
            when (mode) {
                "dim" -> d.animateTo(DIM_ALPHA, 0)
                "black" -> {
                    d.animateTo(1f, 0)
                    d.setWindowBrightness(0f)
                    d.isScreenOff = true
                    d.onScreenStateChanged?.invoke(false)
                }
                else -> d.background.alpha = 0f
            }
            d.onDimStateChanged?.invoke(true)
        }

        /** Wake: the overlay fades out and the timer starts again. */
        @JvmStatic
        fun startFadeIn(d: ScreenDimmer) {
            if (!d.isDimmed && !d.isScreenOff) return d.armTimer()
            Log.i(TAG, "Screensaver off")
            val wasOff = d.isScreenOff
            d.isDimmed = false
            d.isScreenOff = false
            d.setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
            d.animateTo(0f, 1) { if (!d.isDimmed) d.overlay.visibility = View.GONE }
            if (wasOff) d.onScreenStateChanged?.invoke(true)
            d.onDimStateChanged?.invoke(false)
            d.armTimer()
        }

        @JvmStatic
        fun onDimAnimationUpdate(d: ScreenDimmer, animator: ValueAnimator) {
            d.background.alpha = animator.animatedValue as Float
        }

        @JvmStatic
        fun onBrightAnimationUpdate(d: ScreenDimmer, animator: ValueAnimator) {
            d.background.alpha = animator.animatedValue as Float
        }

        @JvmStatic
        fun applyDimmingEnabled(prefs: HalitePreferences, d: ScreenDimmer, enabled: Boolean): Any {
            if (enabled && prefs.screensaverTimeout > 0) d.resetTimer() else {
                d.handler.removeCallbacks(d.timeoutTask)
                if (d.isDimmed) startFadeIn(d)
            }
            return Unit
        }

        @JvmStatic
        fun applyDimmingActive(prefs: HalitePreferences, d: ScreenDimmer, active: Boolean): Any {
            Log.i(TAG, "Screensaver ${if (active) "started" else "stopped"} (mode: ${prefs.screensaverMode})")
            if (active) d.dimNow() else d.screenOn()
            return Unit
        }

        @JvmStatic
        fun applyDimmingDisabled(prefs: HalitePreferences, d: ScreenDimmer, disabled: Boolean): Any {
            d.dimmingDisabled = disabled
            if (disabled) d.handler.removeCallbacks(d.timeoutTask) else d.resetTimer()
            return Unit
        }

        /** The default end action of a fade. */
        @JvmStatic
        fun dimCallback(): Any = Unit
    }
}
