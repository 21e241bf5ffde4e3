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
    private val controller: ImmersiveModeController
) : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsets
    ): WindowInsets {
        val handler = controller.handler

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
        if ((statusVisible || navVisible) && controller.immersiveEnabled) {
            Log.d(ImmersiveModeController.TAG, "📱 System bars appeared - scheduling re-hide in ${controller.reHideDelayMs}ms")

            // Notify on nav bar reappearance, rate-limited by the minimum gaps
            if (navVisible && controller.rehideOnNavBar && controller.reHideDelayMs == 100L) {
                val now = System.currentTimeMillis()
                val timeSinceLastNavEvent = now - controller.lastNavEventMs
                val timeSinceLastCallback = now - controller.lastCallbackMs

                // Both gaps must be exceeded; lastNavEventMs is only read here, so its updates
                // come from elsewhere, while lastCallbackMs is stamped just before invoking.
                if (timeSinceLastNavEvent > controller.minGapNavMs &&
                    timeSinceLastCallback > controller.minGapCallbackMs) {
                    controller.lastCallbackMs = now
                    controller.onNavBarReappear?.invoke()
                }
            }

            // Schedule the re-hide after the delay (Android 11+)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                // Removing earlier posts debounces bursts of inset changes into one recheck after
                // the last one.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(ImmersiveRecheckTask(controller, view, 0), controller.reHideDelayMs)
            }
        }
        // Insets are passed on unconsumed so the view still applies its default padding.
        return view.onApplyWindowInsets(insets)
    }
}
