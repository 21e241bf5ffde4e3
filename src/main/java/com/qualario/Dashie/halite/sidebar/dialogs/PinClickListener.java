/*
 * Handles PIN dialog button clicks by passing the field, the LockDialogs owner, the dialog, a
 * captured string and a Function0 to LockDialogs. The two constructors differ only in the order of
 * their first two arguments, and that order alone fixes the selector. Callers therefore choose the
 * handler by argument order.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import kotlin.jvm.functions.Function0;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/** Forwards a click with the entered text, a stored string and a callback to {@link LockDialogs}. */
public final class PinClickListener implements View.OnClickListener {
    /**
     * Set only by the constructors: 1 from the EditText-first form and 0 from the
     * LockDialogs-first form, so no other value arises.
     */
    public final int type;
    public final EditText text;
    public final LockDialogs dialogs;
    public final AlertDialog dialog;
    public final String value;
    public final Function0 callback;

    /**
     * EditText first gives type 1. For example, new PinClickListener(field, owner, dialog, s, cb)
     * routes clicks to onConfirmPinClick.
     */
    public PinClickListener(EditText editText, LockDialogs lockDialogs, AlertDialog alertDialog, String str, Function0 action) {
        this.type = 1;
        this.text = editText;
        this.dialogs = lockDialogs;
        this.dialog = alertDialog;
        this.value = str;
        this.callback = action;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                LockDialogs.onNewPinClick(this.text, this.dialogs, this.dialog, this.value, this.callback, view);
                return;
            }
            default: {
                LockDialogs.onConfirmPinClick(this.text, this.dialogs, this.dialog, this.value, this.callback, view);
                return;
            }
        }
    }

    /**
     * LockDialogs first gives type 0, which routes clicks to onNewPinClick with the same stored
     * values.
     */
    public PinClickListener(LockDialogs lockDialogs, EditText editText, AlertDialog alertDialog, String str, Function0 action) {
        this.type = 0;
        this.dialogs = lockDialogs;
        this.text = editText;
        this.dialog = alertDialog;
        this.value = str;
        this.callback = action;
    }
}
