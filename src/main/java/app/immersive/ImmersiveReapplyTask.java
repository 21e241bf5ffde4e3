package app.immersive;

import android.util.Log;

// Type 0 re-applies immersive mode; any other type re-hides the system bars with the legacy UI flags
public final class ImmersiveReapplyTask implements Runnable {
    /**
     * Any value other than 0 selects the legacy re-hide path.
     */
    public final int type;
    public final ImmersiveModeController controller;

    public ImmersiveReapplyTask(ImmersiveModeController controller, int type) {
        this.type = type;
        this.controller = controller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0: 
                // Re-apply immersive mode
                ImmersiveModeController immersiveModeController = this.controller;
                // The second argument is true only when the re-hide delay is exactly 100 ms, so
                // changing that delay also changes how immersive mode is re-applied.
                immersiveModeController.applyImmersiveMode(immersiveModeController.immersiveEnabled, immersiveModeController.reHideDelayMs == 100);
                Log.d("ImmersiveModeCtrl", "\ud83d\udcf1 Immersive mode re-applied after window change");
                return;
            default: 
                // Re-hide system bars with the legacy flags (5894 = immersive sticky, fullscreen, hidden navigation, stable fullscreen layout)
                this.controller.window.getDecorView().setSystemUiVisibility(5894);
                Log.d("ImmersiveModeCtrl", "\ud83d\udcf1 System bars re-hidden (legacy)");
                return;
        }
    }
}
