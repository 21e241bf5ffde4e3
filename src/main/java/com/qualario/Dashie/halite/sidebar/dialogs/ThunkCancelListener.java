package com.qualario.Dashie.halite.sidebar.dialogs;

import functions.Action;

import android.content.DialogInterface;

/** Forwarder for {@link LockDialogs}' Action-based cancel listeners. */
public final class ThunkCancelListener implements DialogInterface.OnCancelListener {
    /**
     * 0 selects the first Action cancel handler; any other value selects the second.
     */
    public final int type;
    public final Action callback;

    public ThunkCancelListener(Action action, int i) {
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
