/*
 * Listens for legacy system UI visibility changes. When the fullscreen bit clears, it posts an
 * ImmersiveReapplyTask of type 1 on the controller's handler after the controller's reHideDelayMs.
 */
package app.immersive;

import android.os.Handler;
import android.util.Log;
import android.view.View;

// Schedules a legacy re-hide whenever the system bars become visible
public final class SystemUiVisibilityListener
implements View.OnSystemUiVisibilityChangeListener {
    public final ImmersiveModeController controller;

    public SystemUiVisibilityListener(ImmersiveModeController controller) {
        this.controller = controller;
    }

    @Override // android.view.View$OnSystemUiVisibilityChangeListener
    public final void onSystemUiVisibilityChange(int visibility) {
        // Without the fullscreen flag the status bar is showing again.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            ImmersiveModeController controller = this.controller;
            long delay = controller.reHideDelayMs;
            Handler handler = controller.handler;
            Log.d("ImmersiveModeCtrl", "\ud83d\udcf1 System bars appeared (legacy) - scheduling re-hide in " + delay + "ms");
            // Clearing all pending work first means that repeated visibility changes leave only
            // the latest re-hide queued. It also drops anything else pending on this handler, such
            // as a queued recheck.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new ImmersiveReapplyTask(controller, 1), controller.reHideDelayMs);
        }
    }
}
