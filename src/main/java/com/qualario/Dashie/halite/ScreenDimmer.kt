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
        // Dropping the pending timeout first keeps it from dimming the screen while this wake or
        // re-arm is still in flight.
        handler.removeCallbacks(timeoutTask)
        // While dimmed or off, the wake is posted to the main looper instead of re-arming here.
        // This lets the call come from any thread.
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
        // A running fade would otherwise keep writing its alpha over the full black set below.
        animator?.cancel()
        overlay.visibility = View.VISIBLE
        background.alpha = 1f
        setWindowBrightness(0f)
        isScreenOff = true
        // This is only reported when the screen was not already dimmed, so listeners see a single
        // dim start. Because isDimmed is set, screenOn later takes the fade-in path.
        if (!isDimmed) {
            isDimmed = true
            onDimStateChanged?.invoke(true)
        }
        onScreenStateChanged?.invoke(false)
    }

    fun screenOn() {
        // When the screen is neither dimmed nor off, nothing needs waking, so the timer is just
        // started again.
        if (isDimmed || isScreenOff) startFadeIn(this) else armTimer()
    }

    fun release() {
        handler.removeCallbacks(timeoutTask)
        handler.removeCallbacks(wakeTask)
        animator?.cancel()
    }

    private fun armTimer() {
        handler.removeCallbacks(timeoutTask)
        // The timeout is in seconds: 60 becomes 60000 ms. A value of 0 or less, or a hold from
        // dimmingDisabledHandler, leaves no timer pending.
        val timeout = prefs.screensaverTimeout
        if (timeout > 0 && !dimmingDisabled) {
            handler.postDelayed(timeoutTask, timeout * 1000L)
        }
    }

    private fun animateTo(target: Float, kind: Int, onEnd: () -> Any = ::dimCallback) {
        animator?.cancel()
        // The fade starts from the current alpha. A fade reversed halfway continues from there
        // instead of jumping.
        animator = ValueAnimator.ofFloat(background.alpha, target).apply {
            duration = FADE_MS
            addUpdateListener(ScreenDimmerAnimatorListener(this@ScreenDimmer, kind))
            start()
        }
        // onEnd is posted on its own timer, not tied to the animator. It still runs after a later
        // animateTo has cancelled this fade.
        handler.postDelayed({ onEnd() }, FADE_MS)
    }

    private fun setWindowBrightness(value: Float) {
        val params = activity.window.attributes
        params.screenBrightness = value
        // The changed attributes only take effect once they are assigned back to the window.
        activity.window.attributes = params
    }

    companion object {
        private const val TAG = "ScreenDimmer"
        private const val FADE_MS = 800L
        const val DIM_ALPHA = 0.85f

        /** Dim: the overlay fades in to the mode's darkness. */
        @JvmStatic
        fun startFadeOut(dimmer: ScreenDimmer) {
            // A repeat call does nothing, so onDimStateChanged(true) fires once per dim.
            if (dimmer.isDimmed) return
            val mode = dimmer.prefs.screensaverMode
            Log.i(TAG, "Screensaver on (mode: $mode)")
            dimmer.isDimmed = true
            dimmer.overlay.visibility = View.VISIBLE
            // "dim" and "black" fade the background to their alpha. Any other mode keeps the
            // overlay clear and leaves the content to the onDimStateChanged listener.
            when (mode) {
                "dim" -> dimmer.animateTo(DIM_ALPHA, 0)
                "black" -> {
                    dimmer.animateTo(1f, 0)
                    dimmer.setWindowBrightness(0f)
                    dimmer.isScreenOff = true
                    dimmer.onScreenStateChanged?.invoke(false)
                }
                else -> dimmer.background.alpha = 0f
            }
            dimmer.onDimStateChanged?.invoke(true)
        }

        /** Wake: the overlay fades out and the timer starts again. */
        @JvmStatic
        fun startFadeIn(dimmer: ScreenDimmer) {
            // If the screen is neither dimmed nor off, this only restarts the timer.
            if (!dimmer.isDimmed && !dimmer.isScreenOff) return dimmer.armTimer()
            Log.i(TAG, "Screensaver off")
            // This is read before the flags are cleared, so only a wake from black reports the
            // screen as back on.
            val wasOff = dimmer.isScreenOff
            dimmer.isDimmed = false
            dimmer.isScreenOff = false
            // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
            dimmer.setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
            // The overlay is hidden only if no new dim began during the fade. Otherwise it would
            // vanish under a fresh dim.
            dimmer.animateTo(0f, 1) { if (!dimmer.isDimmed) dimmer.overlay.visibility = View.GONE }
            if (wasOff) dimmer.onScreenStateChanged?.invoke(true)
            dimmer.onDimStateChanged?.invoke(false)
            dimmer.armTimer()
        }

        @JvmStatic
        fun onDimAnimationUpdate(dimmer: ScreenDimmer, animator: ValueAnimator) {
            dimmer.background.alpha = animator.animatedValue as Float
        }

        @JvmStatic
        fun onBrightAnimationUpdate(dimmer: ScreenDimmer, animator: ValueAnimator) {
            dimmer.background.alpha = animator.animatedValue as Float
        }

        @JvmStatic
        fun applyDimmingEnabled(prefs: HalitePreferences, dimmer: ScreenDimmer, enabled: Boolean): Any {
            // Enabling with a timeout of 0 takes the off path, because 0 means never.
            if (enabled && prefs.screensaverTimeout > 0) dimmer.resetTimer() else {
                dimmer.handler.removeCallbacks(dimmer.timeoutTask)
                if (dimmer.isDimmed) startFadeIn(dimmer)
            }
            return Unit
        }

        @JvmStatic
        fun applyDimmingActive(prefs: HalitePreferences, dimmer: ScreenDimmer, active: Boolean): Any {
            Log.i(TAG, "Screensaver ${if (active) "started" else "stopped"} (mode: ${prefs.screensaverMode})")
            if (active) dimmer.dimNow() else dimmer.screenOn()
            return Unit
        }

        @JvmStatic
        fun applyDimmingDisabled(prefs: HalitePreferences, dimmer: ScreenDimmer, disabled: Boolean): Any {
            dimmer.dimmingDisabled = disabled
            // Releasing the hold starts the timeout again from zero.
            if (disabled) dimmer.handler.removeCallbacks(dimmer.timeoutTask) else dimmer.resetTimer()
            return Unit
        }

        /** The default end action of a fade. */
        @JvmStatic
        fun dimCallback(): Any = Unit
    }
}
