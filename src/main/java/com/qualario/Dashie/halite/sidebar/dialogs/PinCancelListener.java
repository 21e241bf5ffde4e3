/*
 * Reports a PIN dialog's cancellation to LockDialogs, together with the string and Function0
 * captured when the listener was built. It has only one target, so no selector is kept.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import kotlin.jvm.functions.Function0;

import android.content.DialogInterface;

/** Cancel listener forwarding a stored string and callback to {@link LockDialogs}. */
public final class PinCancelListener implements DialogInterface.OnCancelListener {
    public final LockDialogs dialogs;
    public final String value;
    public final Function0 callback;

    /**
     * Takes the callback before the string, the reverse of both the field order and onPinCancel's
     * parameter order.
     */
    public PinCancelListener(LockDialogs lockDialogs, Function0 action, String str) {
        this.dialogs = lockDialogs;
        this.value = str;
        this.callback = action;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        LockDialogs.onPinCancel(this.dialogs, this.value, this.callback, dialog);
    }
}
