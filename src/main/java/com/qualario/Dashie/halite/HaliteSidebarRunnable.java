/*
 * Wraps a deferred, no-argument HaliteSidebarController action as a Runnable. run calls the static
 * controller method chosen by the kind given at construction.
 */
package com.qualario.Dashie.halite;

public final class HaliteSidebarRunnable implements Runnable {
    public final int kind;
    public final HaliteSidebarController controller;
    public HaliteSidebarRunnable(HaliteSidebarController haliteSidebarController, int kind) {
        this.kind = kind;
        this.controller = haliteSidebarController;
    }
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                HaliteSidebarController.showPinRecoveryIfAllowed(this.controller);
                return;
            case 1:
                HaliteSidebarController.restartApp(this.controller);
                return;
            case 2:
                HaliteSidebarController.reloadWebView(this.controller);
                return;
            default:
                // Any kind outside 0 to 2 lands here and applies the lock state as on init.
                HaliteSidebarController.applyLockStateOnInit(this.controller);
                return;
        }
    }
}
