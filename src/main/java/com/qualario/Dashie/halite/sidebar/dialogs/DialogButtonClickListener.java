/*
 * Holds one AlertDialog and a selector, and on click passes the dialog and the clicked view to one
 * of nine static handlers in CameraStreamingDialogs, LockDialogs and PerformanceDialogs. One class
 * serves every button whose handler needs only its dialog, so the selector alone decides which
 * screen's handler runs.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import android.app.AlertDialog;
import android.view.View;

/** Click listener forwarding a dialog click to {@link CameraStreamingDialogs}, {@link LockDialogs} or {@link PerformanceDialogs}. */
public final class DialogButtonClickListener implements View.OnClickListener {
    /**
     * Values 0 to 7 each map to one handler. Any other value, such as 8 or -1, reaches the second
     * performance dialog handler instead of being rejected.
     */
    public final int type;
    public final AlertDialog dialog;

    public DialogButtonClickListener(AlertDialog alertDialog, int i) {
        this.type = i;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                CameraStreamingDialogs.dismissDialog(this.dialog, view);
                return;
            case 1:
                LockDialogs.cancelLockSettingsDialog(this.dialog, view);
                return;
            case 2:
                LockDialogs.cancelSetPinDialog(this.dialog, view);
                return;
            case 3:
                LockDialogs.cancelConfirmDialog(this.dialog, view);
                return;
            case 4:
                LockDialogs.cancelPinCheckDialog(this.dialog, view);
                return;
            case 5:
                LockDialogs.cancelRecoveryEmailDialog(this.dialog, view);
                return;
            case 6:
                LockDialogs.cancelConfirmPinDialog(this.dialog, view);
                return;
            case 7:
                PerformanceDialogs.onFirstPerformanceDialogClick(this.dialog, view);
                return;
            default:
                PerformanceDialogs.onSecondPerformanceDialogClick(this.dialog, view);
                return;
        }
    }
}
