/*
 * Carries an EditText and its LockDialogs owner so a click can reach one of two static LockDialogs
 * handlers. Those handlers receive the field, the owner and the clicked view, in that order.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import android.view.View;
import android.widget.EditText;

/** Click listener forwarding to an EditText click handler in {@link LockDialogs}. */
public final class EditTextClickListener implements View.OnClickListener {
    /**
     * 0 selects the first handler; every other value selects the second.
     */
    public final int type;
    public final EditText text;
    public final LockDialogs dialogs;

    public EditTextClickListener(EditText editText, LockDialogs lockDialogs, int i) {
        this.type = i;
        this.text = editText;
        this.dialogs = lockDialogs;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                LockDialogs.onFirstEditTextClick(this.text, this.dialogs, view);
                return;
            default:
                LockDialogs.onSecondEditTextClick(this.text, this.dialogs, view);
                return;
        }
    }
}
