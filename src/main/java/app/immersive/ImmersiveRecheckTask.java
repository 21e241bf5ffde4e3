/*
 * Hides the system bars again after they reappear, but only while the controller still has
 * immersive mode enabled and the on-screen keyboard is not showing. Type 0 hides the bars under
 * those guards and then posts a type 1 task on the controller's handler, 300 ms later, with the
 * same decor view. Type 1 hides them again only when the status bar or the navigation bar is still
 * reported visible.
 */
package app.immersive;

import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

// Checks whether the system bars have to be hidden again; type 0 also schedules a second check after 300 ms
public final class ImmersiveRecheckTask implements Runnable {
    /**
     * A value of 0 selects the first pass, which hides the bars and schedules the recheck; any
     * other value runs only the recheck.
     */
    public final int type;
    public final ImmersiveModeController controller;
    public final View decorView;

    public ImmersiveRecheckTask(ImmersiveModeController controller, View decorView, int type) {
        this.type = type;
        this.controller = controller;
        this.decorView = decorView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0: 
            block1 : {
                ImmersiveModeController controller = this.controller;
                if (!controller.immersiveEnabled) break block1;
                // getRootWindowInsets can return null, for example when the view is detached. In
                // that case the keyboard test is skipped and the bars are hidden anyway.
                WindowInsets insets = this.decorView.getRootWindowInsets();
                // Don't re-hide if keyboard is visible
                if (insets != null && insets.isVisible(WindowInsets.Type.ime())) {
                    Log.d("ImmersiveModeCtrl", "\ud83d\udcf1 Skipped re-hide - keyboard still visible");
                    break block1;
                }
                controller.hideSystemBars();
                controller.handler.postDelayed(new ImmersiveRecheckTask(controller, this.decorView, 1), 300L);
            }
            return;
            default: 
            block3 : {
                ImmersiveModeController controller = this.controller;
                if (!controller.immersiveEnabled) break block3;
                WindowInsets insets = this.decorView.getRootWindowInsets();
                // Don't re-hide if keyboard is visible
                if (insets != null && insets.isVisible(WindowInsets.Type.ime())) {
                    return;
                }
                // Force re-hide if system bars are visible
                if (insets == null || !insets.isVisible(WindowInsets.Type.statusBars()) && !insets.isVisible(WindowInsets.Type.navigationBars())) break block3;
                Log.d("ImmersiveModeCtrl", "\ud83d\udcf1 System bars still visible on recheck - forcing re-hide");
                controller.hideSystemBars();
            }
        }
    }
}
