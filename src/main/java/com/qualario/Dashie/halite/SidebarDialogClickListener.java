/*
 * Handles confirm buttons in sidebar dialogs by passing the AlertDialog and its
 * HaliteSidebarController to a static handler chosen by kind.
 */
package com.qualario.Dashie.halite;

import android.app.AlertDialog;
import android.view.View;

public final class SidebarDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final HaliteSidebarController controller;
    /**
     * Kinds 0, 1 and 2 lead to exit, restart and clear cache confirmation. Any other value is the
     * beta welcome dismissal.
     */
    public SidebarDialogClickListener(AlertDialog alertDialog, HaliteSidebarController haliteSidebarController, int kind) {
        this.kind = kind;
        this.dialog = alertDialog;
        this.controller = haliteSidebarController;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                HaliteSidebarController.confirmExit(this.dialog, this.controller, view);
                return;
            case 1:
                HaliteSidebarController.restartNow(this.dialog, this.controller, view);
                return;
            case 2:
                HaliteSidebarController.confirmClearCache(this.dialog, this.controller, view);
                return;
            default:
                HaliteSidebarController.dismissBetaWelcome(this.dialog, this.controller, view);
                return;
        }
    }
    /**
     * The controller-first order always yields kind 3, the beta welcome dismissal, so no kind
     * argument is needed for that case.
     */
    public SidebarDialogClickListener(HaliteSidebarController haliteSidebarController, AlertDialog alertDialog) {
        this.kind = 3;
        this.controller = haliteSidebarController;
        this.dialog = alertDialog;
    }
}
