package app.immersive

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController

/**
 * Keeps an activity window in immersive mode: hides the system bars and hides them again when they
 * reappear (ImmersiveInsetsListener on Android 11+, SystemUiVisibilityListener before).
 */
class ImmersiveModeController(@JvmField val window: Window) {

    companion object {
        const val TAG = "ImmersiveModeCtrl"
    }

    /**
     * Re-hide posts run on the main thread, where window and view calls must happen.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())

    @JvmField var immersiveEnabled = false

    // Locked to the app, bars that appear are hidden again after 100 ms; otherwise after 3 s
    @JvmField var reHideDelayMs = 3000L

    var rehideOnNavBar = false
    var lastNavEventMs = 0L
    var lastCallbackMs = 0L
    val minGapNavMs = 1000L
    val minGapCallbackMs = 1000L
    var onNavBarReappear: (() -> Unit)? = null

    /**
     * Touches the window and decor view, so call this on the main thread.
     */
    fun applyImmersiveMode(enabled: Boolean, lockToApp: Boolean) {
        immersiveEnabled = enabled
        reHideDelayMs = if (lockToApp) 100L else 3000L
        rehideOnNavBar = lockToApp
        // Clears every pending re-hide post from the previous mode, so bars are not hidden again
        // after disabling.
        handler.removeCallbacksAndMessages(null)
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // When enabled, content draws behind the bars; when disabled, it fits inside them
            // again.
            window.setDecorFitsSystemWindows(!enabled)
            if (enabled) {
                hideSystemBars()
                decorView.setOnApplyWindowInsetsListener(ImmersiveInsetsListener(this))
            } else {
                decorView.setOnApplyWindowInsetsListener(null)
                // The insets controller can be null, in which case the bars are not shown again
                // here.
                window.insetsController?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            }
        } else {
            @Suppress("DEPRECATION")
            if (enabled) {
                hideSystemBars()
                decorView.setOnSystemUiVisibilityChangeListener(SystemUiVisibilityListener(this))
            } else {
                decorView.setOnSystemUiVisibilityChangeListener(null)
                // Clearing every flag brings the bars back.
                decorView.systemUiVisibility = 0
            }
        }
        Log.d(TAG, "📱 Immersive mode: enabled=$enabled, lockToApp=$lockToApp")
    }

    fun hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.let {
                it.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                // Bars come back on a swipe and hide again by themselves.
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Runs the pre-Android 11 hide path right away, on the calling thread.
            ImmersiveReapplyTask(this, 1).run()
        }
    }

    fun reapply() {
        ImmersiveReapplyTask(this, 0).run()
    }
}
