/*
 * Runs LockDialogs setup when a dialog appears: onShow passes the stored EditText, the LockDialogs
 * owner and the shown dialog to one of two static handlers. The field is captured at construction,
 * so it must exist before the listener is attached.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

/** Forwarder for {@link LockDialogs}' dialog-show listeners. */
public final class EditTextShowListener implements DialogInterface.OnShowListener {
    /**
     * 0 picks the first show handler; all other values pick the second.
     */
    public final int type;
    public final EditText text;
    public final LockDialogs dialogs;

    public EditTextShowListener(EditText editText, LockDialogs lockDialogs, int i) {
        this.type = i;
        this.text = editText;
        this.dialogs = lockDialogs;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialog) {
        switch (this.type) {
            case 0:
                LockDialogs.onFirstDialogShow(this.text, this.dialogs, dialog);
                return;
            default:
                LockDialogs.onSecondDialogShow(this.text, this.dialogs, dialog);
                return;
        }
    }
}
