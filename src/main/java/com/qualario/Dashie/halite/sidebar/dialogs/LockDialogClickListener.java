/*
 * Routes lock settings button clicks back into LockDialogs. Each click passes the owning
 * AlertDialog, the LockDialogs instance, a Function0 callback and the clicked view to one of five
 * static handlers. The callback is passed on unchanged, so whether and when it runs rests with the
 * handler that receives it.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import kotlin.jvm.functions.Function0;

import android.app.AlertDialog;
import android.view.View;

/** Click listener forwarding a dialog click and its callback to {@link LockDialogs}. */
public final class LockDialogClickListener implements View.OnClickListener {
    /**
     * 0 is save settings, 1 is set PIN, 2 is remove PIN and 3 is recovery email. Any other value,
     * including 4, goes to the forgot-PIN handler.
     */
    public final int type;
    public final AlertDialog dialog;
    public final LockDialogs dialogs;
    public final Function0 callback;

    public LockDialogClickListener(AlertDialog alertDialog, LockDialogs lockDialogs, Function0 action, int i) {
        this.type = i;
        this.dialog = alertDialog;
        this.dialogs = lockDialogs;
        this.callback = action;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                LockDialogs.onSaveLockSettingsClick(this.dialog, this.dialogs, this.callback, view);
                return;
            }
            case 1: {
                LockDialogs.onSetPinClick(this.dialog, this.dialogs, this.callback, view);
                return;
            }
            case 2: {
                LockDialogs.onRemovePinClick(this.dialog, this.dialogs, this.callback, view);
                return;
            }
            case 3: {
                LockDialogs.onRecoveryEmailClick(this.dialog, this.dialogs, this.callback, view);
                return;
            }
            default: {
                LockDialogs.onForgotPinClick(this.dialog, this.dialogs, this.callback, view);
                return;
            }
        }
    }
}
