/*
 * Routes a dialog's dismiss event to one of three handlers chosen by an integer kind. The
 * handler's owner is held as an untyped target and cast when the dialog is dismissed.
 */
package com.qualario.Dashie.halite;

import kotlin.jvm.functions.Function0;

import android.content.DialogInterface;

import com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    /**
     * The type of target must match kind: a HaliteSidebarController for 0, a Function0 for 1, and
     * PerformanceDialogs for any other value. A mismatch throws ClassCastException, but only when
     * the dialog is dismissed.
     */
    public final Object target;
    public DialogDismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                HaliteSidebarController.markSwipeTipShown((HaliteSidebarController) this.target, dialogInterface);
                return;
            case 1:
                HaliteSidebarController.runDismissAction((Function0) this.target, dialogInterface);
                return;
            default:
                PerformanceDialogs.onDialogDismissed((PerformanceDialogs) this.target, dialogInterface);
                return;
        }
    }
}
