/*
 * Handles button clicks inside performance dialogs by passing both the AlertDialog and its
 * PerformanceDialogs owner to a static handler.
 */
package com.qualario.Dashie.halite;

import com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs;
import android.app.AlertDialog;
import android.view.View;

public final class PerformanceDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final PerformanceDialogs dialogs;
    /**
     * Argument order decides the action. Putting the dialog first builds kind 1, the battery
     * confirm click, while the owner-first constructor builds kind 0, the close click. Swapping
     * the arguments at a call site changes the button's behaviour without any error.
     */
    public PerformanceDialogClickListener(AlertDialog alertDialog, PerformanceDialogs performanceDialogs) {
        this.kind = 1;
        this.dialog = alertDialog;
        this.dialogs = performanceDialogs;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PerformanceDialogs.onPerformanceCloseClick(this.dialog, this.dialogs, view);
                return;
            default:
                PerformanceDialogs.onBatteryConfirmClick(this.dialog, this.dialogs, view);
                return;
        }
    }
    public PerformanceDialogClickListener(PerformanceDialogs performanceDialogs, AlertDialog alertDialog) {
        this.kind = 0;
        this.dialogs = performanceDialogs;
        this.dialog = alertDialog;
    }
}
