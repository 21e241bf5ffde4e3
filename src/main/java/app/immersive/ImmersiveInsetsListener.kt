package app.immersive

import android.util.Log
import android.view.View
import android.view.WindowInsets

/**
 * OnApplyWindowInsetsListener that re-hides system bars when they appear.
 *
 * Reads the controller's mutable state live on every invocation.
 */
class ImmersiveInsetsListener(
    private val state: ImmersiveModeController
) : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsets
    ): WindowInsets {
        val handler = state.handler

        // Visibility is read from the insets being applied, so each layout pass reflects the
        // current bar state.
        val statusVisible = insets.isVisible(WindowInsets.Type.statusBars())
        val navVisible = insets.isVisible(WindowInsets.Type.navigationBars())
        val imeVisible = insets.isVisible(WindowInsets.Type.ime())

        // Don't re-hide if keyboard is visible (user is typing)
        if (imeVisible) {
            Log.d(ImmersiveModeController.TAG, "📱 Keyboard visible - skipping re-hide")
            // Cancel any pending timer while keyboard is shown
            handler.removeCallbacksAndMessages(null)
            return view.onApplyWindowInsets(insets)
        }

        // Only schedule re-hide if bars actually appeared AND immersive mode is active
        if ((statusVisible || navVisible) && state.immersiveEnabled) {
            Log.d(ImmersiveModeController.TAG, "📱 System bars appeared - scheduling re-hide in ${state.reHideDelayMs}ms")

            // Notify on nav bar reappearance, rate-limited by the minimum gaps
            if (navVisible && state.rehideOnNavBar && state.reHideDelayMs == 100L) {
                val now = System.currentTimeMillis()
                val timeSinceLastNavEvent = now - state.lastNavEventMs
                val timeSinceLastCallback = now - state.lastCallbackMs

                // Both gaps must be exceeded; lastNavEventMs is only read here, so its updates
                // come from elsewhere, while lastCallbackMs is stamped just before invoking.
                if (timeSinceLastNavEvent > state.minGapNavMs &&
                    timeSinceLastCallback > state.minGapCallbackMs) {
                    state.lastCallbackMs = now
                    state.onNavBarReappear?.invoke()
                }
            }

            // Schedule the re-hide after the delay (Android 11+)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                // Removing earlier posts debounces bursts of inset changes into one recheck after
                // the last one.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(ImmersiveRecheckTask(state, view, 0), state.reHideDelayMs)
            }
        }
        // Insets are passed on unconsumed so the view still applies its default padding.
        return view.onApplyWindowInsets(insets)
    }
}
