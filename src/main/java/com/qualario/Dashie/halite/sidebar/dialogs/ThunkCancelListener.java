/*
 * Lets a Function0 callback react to a dialog's cancellation. onCancel hands the callback and the
 * cancelled dialog to one of two static LockDialogs handlers chosen by the selector.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import kotlin.jvm.functions.Function0;

import android.content.DialogInterface;

/** Forwarder for {@link LockDialogs}' Action-based cancel listeners. */
public final class ThunkCancelListener implements DialogInterface.OnCancelListener {
    /**
     * 0 picks the first cancel handler; any other value picks the second.
     */
    public final int type;
    public final Function0 callback;

    public ThunkCancelListener(Function0 action, int i) {
        this.type = i;
        this.callback = action;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        switch (this.type) {
            case 0:
                LockDialogs.onFirstActionCancel(this.callback, dialog);
                return;
            default:
                LockDialogs.onSecondActionCancel(this.callback, dialog);
                return;
        }
    }
}
