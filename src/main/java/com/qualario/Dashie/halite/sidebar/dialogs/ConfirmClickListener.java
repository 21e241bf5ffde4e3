/*
 * Binds what one input dialog click needs: the LockDialogs owner, the EditText, the AlertDialog
 * and a Function1 result callback. On each click it passes them with the clicked view to a static
 * LockDialogs handler chosen by type.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import kotlin.jvm.functions.Function1;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/** Forwards a click on an input dialog to {@link LockDialogs} with its result callback. */
public final class ConfirmClickListener implements View.OnClickListener {
    /**
     * 0 routes to the PIN check handler; any other value goes to the recovery email save handler.
     */
    public final int type;
    public final LockDialogs dialogs;
    public final EditText text;
    public final AlertDialog dialog;
    public final Function1 callback;

    /**
     * The selector is the last constructor argument, although it is the first field set.
     */
    public ConfirmClickListener(LockDialogs lockDialogs, EditText editText, AlertDialog alertDialog, Function1 valueCallback2, int i) {
        this.type = i;
        this.dialogs = lockDialogs;
        this.text = editText;
        this.dialog = alertDialog;
        this.callback = valueCallback2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                LockDialogs.onPinCheckClick(this.dialogs, this.text, this.dialog, this.callback, view);
                return;
            default:
                LockDialogs.onRecoveryEmailSaveClick(this.dialogs, this.text, this.dialog, this.callback, view);
                return;
        }
    }
}
