/*
 * Packs a Function1 callback and an integer selector into one cancel listener, so LockDialogs can
 * use a single class for two dialogs. onCancel hands the callback and the cancelled dialog to the
 * static LockDialogs handler the selector picks.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import kotlin.jvm.functions.Function1;

import android.content.DialogInterface;

/** Forwarder for {@link LockDialogs}' callback-result cancel listeners. */
public final class CallbackCancelListener implements DialogInterface.OnCancelListener {
    /**
     * 0 picks the PIN check handler; every other value, such as 1 or -1, falls to the recovery
     * email handler.
     */
    public final int type;
    public final Function1 callback;

    public CallbackCancelListener(int i, Function1 valueCallback2) {
        this.type = i;
        this.callback = valueCallback2;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        switch (this.type) {
            case 0:
                LockDialogs.onPinCheckCancel(this.callback, dialog);
                return;
            default:
                LockDialogs.onRecoveryEmailCancel(this.callback, dialog);
                return;
        }
    }
}
