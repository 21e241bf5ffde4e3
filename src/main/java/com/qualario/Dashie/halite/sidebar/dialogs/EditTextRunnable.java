/*
 * Wraps an EditText, its LockDialogs owner and a selector as a Runnable, so LockDialogs work that
 * needs the field can run later. run calls the static task the selector picks.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import android.widget.EditText;

/** Runnable forwarding an {@link EditText} to a posted task in {@link LockDialogs}. */
public final class EditTextRunnable implements Runnable {
    /**
     * 0 and 1 pick the first and second field tasks; any other value, such as 2, runs
     * clearWrongPin.
     */
    public final int type;
    public final EditText text;
    public final LockDialogs dialogs;

    public EditTextRunnable(EditText editText, LockDialogs lockDialogs, int i) {
        this.type = i;
        this.text = editText;
        this.dialogs = lockDialogs;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                LockDialogs.runFirstEditTextTask(this.text, this.dialogs);
                return;
            case 1:
                LockDialogs.runSecondEditTextTask(this.text, this.dialogs);
                return;
            default:
                LockDialogs.clearWrongPin(this.text, this.dialogs);
                return;
        }
    }
}
