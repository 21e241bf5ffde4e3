/*
 * Routes a dialog button click, by kind, to a confirm handler in BrightnessUI, DialogPickers,
 * LockDialogs or PerformanceDialogs, which receives the dialog, a follow-up action and the clicked
 * view.
 */
package com.qualario.Dashie.halite.sidebar;

import android.app.AlertDialog;
import android.view.View;

import com.qualario.Dashie.halite.sidebar.dialogs.LockDialogs;
import com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs;

public final class SidebarDialogClickListener implements View.OnClickListener {
    public final int kind;

    public SidebarDialogClickListener(AlertDialog alertDialog, kotlin.jvm.functions.Function0 action, int i) {
        this.kind = i;
        this.dialog = alertDialog;
        this.action = action;
    }

    public final AlertDialog dialog;

    /**
     * The Function0 is passed through untouched, and whether and when it runs is up to the chosen
     * handler.
     */
    public final kotlin.jvm.functions.Function0 action;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                BrightnessUI.onConfirmClick(this.dialog, this.action, view);
                break;
            case 1:
                DialogPickers.confirmCameraPermission(this.dialog, this.action, view);
                break;
            case 2:
                DialogPickers.confirmLockNavigation(this.dialog, this.action, view);
                break;
            case 3:
                LockDialogs.onConfirmClick(this.dialog, this.action, view);
                break;
            // Kinds 3 and 4 both go to LockDialogs, but through different handlers.
            case 4:
                LockDialogs.onAlternateConfirmClick(this.dialog, this.action, view);
                break;
            // Kind 5 and any code outside 0 to 4 go to PerformanceDialogs.
            default:
                PerformanceDialogs.onConfirmClick(this.dialog, this.action, view);
                break;
        }
    }
}
