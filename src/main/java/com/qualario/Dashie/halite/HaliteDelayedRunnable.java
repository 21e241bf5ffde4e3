/*
 * Defers a brightness action on a HaliteSidebarController that carries one int value, so it can be
 * posted as a Runnable.
 */
package com.qualario.Dashie.halite;

public final class HaliteDelayedRunnable implements Runnable {
    public final int kind;
    public final int value;
    public final HaliteSidebarController controller;
    /**
     * Parameter order selects the kind. Putting the value first gives kind 0, which applies
     * external brightness. The controller-first constructor gives kind 1, which shows the auto
     * brightness value.
     */
    public HaliteDelayedRunnable(int value, HaliteSidebarController haliteSidebarController) {
        this.kind = 0;
        this.value = value;
        this.controller = haliteSidebarController;
    }
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                HaliteSidebarController.applyExternalBrightness(this.value, this.controller);
                return;
            default:
                HaliteSidebarController.showAutoBrightnessValue(this.value, this.controller);
                return;
        }
    }
    public HaliteDelayedRunnable(HaliteSidebarController haliteSidebarController, int value) {
        this.kind = 1;
        this.controller = haliteSidebarController;
        this.value = value;
    }
}
