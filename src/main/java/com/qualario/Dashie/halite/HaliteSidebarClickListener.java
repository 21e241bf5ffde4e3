/*
 * Lets one View.OnClickListener class serve the sidebar's buttons and rows. Each instance keeps a
 * HaliteSidebarController and a kind fixed at construction, and on click it calls the matching
 * static controller method with the clicked view.
 */
package com.qualario.Dashie.halite;

import android.view.View;

public final class HaliteSidebarClickListener implements View.OnClickListener {
    public final int kind;
    public final HaliteSidebarController controller;
    /**
     * Kinds 0 to 7 map to the exit, close, performance, camera streaming, reload, clear cache,
     * unlock and PIN setup handlers. Every other value, negative ones included, falls through to
     * handleRowClick.
     */
    public HaliteSidebarClickListener(HaliteSidebarController haliteSidebarController, int kind) {
        this.kind = kind;
        this.controller = haliteSidebarController;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                HaliteSidebarController.showExitDialogOnClick(this.controller, view);
                return;
            case 1:
                HaliteSidebarController.closeOnClick(this.controller, view);
                return;
            case 2:
                HaliteSidebarController.showPerformanceDialog(this.controller, view);
                return;
            case 3:
                HaliteSidebarController.showCameraStreamingSettings(this.controller, view);
                return;
            case 4:
                HaliteSidebarController.reloadPageFromSidebar(this.controller, view);
                return;
            case 5:
                HaliteSidebarController.showClearCacheDialog(this.controller, view);
                return;
            case 6:
                HaliteSidebarController.initiateUnlockFromRow(this.controller, view);
                return;
            case 7:
                HaliteSidebarController.startPinSetup(this.controller, view);
                return;
            default:
                // Renumbering the kinds would change which action existing listeners trigger.
                HaliteSidebarController.handleRowClick(this.controller, view);
                return;
        }
    }
}
