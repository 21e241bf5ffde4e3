/*
 * A Kotlin Function0 that lets the sidebar controller hand out no-argument callbacks; kind picks
 * one of nine static controller methods and invoke returns that method's result.
 */
package com.qualario.Dashie.halite;

import kotlin.jvm.functions.Function0;

/**
 * Sidebar controller callbacks taking no argument.
 */
public final class SidebarControllerSupplier implements Function0 {
    public final int kind;
    public final HaliteSidebarController controller;

    public SidebarControllerSupplier(HaliteSidebarController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        // Kinds 1, 5 and 6 read state, while the rest trigger refresh or display actions.
        return switch (this.kind) {
            case 0 -> HaliteSidebarController.showSwipeTipFromWelcome(this.controller);
            case 1 -> HaliteSidebarController.isDarkModeNow(this.controller);
            case 2 -> HaliteSidebarController.refreshPinStatus(this.controller);
            case 3 -> HaliteSidebarController.refreshLockRowDisplay(this.controller);
            case 4 -> HaliteSidebarController.refreshPerformanceAfterDismiss(this.controller);
            case 5 -> HaliteSidebarController.getRtspUrl(this.controller);
            case 6 -> HaliteSidebarController.isRtspRunning(this.controller);
            case 7 -> HaliteSidebarController.refreshCameraStatus(this.controller);
            // Kind 8 and any out-of-range value refresh both lock and PIN state.
            default -> HaliteSidebarController.refreshLockAndPin(this.controller);
        };

    }
}
