package com.qualario.Dashie.halite.sidebar.dialogs;

import kotlin.jvm.functions.Function0;

import android.app.AlertDialog;
import android.view.View;

/** Click listener forwarding a dialog click and its callback to {@link LockDialogs}. */
public final class LockDialogClickListener implements View.OnClickListener {
    /**
     * 0 to 3 pick the first four action button handlers; any other value picks the fifth, so an
     * unexpected type is not rejected.
     */
    public final int type;
    public final AlertDialog dialog;
    public final LockDialogs dialogs;
    public final Function0 callback;

    /**
     * The same dialog, LockDialogs and Action are shared by every branch; only type changes which
     * handler runs.
     */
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
                LockDialogs lockDialogs = this.dialogs;
                Function0 action = this.callback;
                LockDialogs.onSaveLockSettingsClick(this.dialog, lockDialogs, action, view);
                return;
            }
            case 1: {
                LockDialogs lockDialogs2 = this.dialogs;
                Function0 action2 = this.callback;
                LockDialogs.onSetPinClick(this.dialog, lockDialogs2, action2, view);
                return;
            }
            case 2: {
                LockDialogs lockDialogs3 = this.dialogs;
                Function0 action3 = this.callback;
                LockDialogs.onRemovePinClick(this.dialog, lockDialogs3, action3, view);
                return;
            }
            case 3: {
                LockDialogs lockDialogs4 = this.dialogs;
                Function0 action4 = this.callback;
                LockDialogs.onRecoveryEmailClick(this.dialog, lockDialogs4, action4, view);
                return;
            }
            default: {
                LockDialogs lockDialogs5 = this.dialogs;
                Function0 action5 = this.callback;
                LockDialogs.onForgotPinClick(this.dialog, lockDialogs5, action5, view);
                return;
            }
        }
    }
}
