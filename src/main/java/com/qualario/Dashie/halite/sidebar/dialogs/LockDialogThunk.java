/*
 * Defers a LockDialogs step as a Function0. invoke passes the owner, the stored callback and the
 * captured string to one of three static LockDialogs methods, and returns that method's result as
 * its own.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import kotlin.jvm.functions.Function0;

/** Action forwarding a stored string and callback to {@link LockDialogs}. */
public final class LockDialogThunk implements Function0 {
    /**
     * 0 applies the unlock mechanism and 1 shows the new-PIN dialog; every other value removes the
     * PIN.
     */
    public final int type;
    public final LockDialogs dialogs;
    public final String value;
    public final Function0 callback;

    /**
     * The constructor takes the string before the callback, but each target method takes the
     * callback before the string.
     */
    public LockDialogThunk(LockDialogs lockDialogs, String str, Function0 action, int i) {
        this.type = i;
        this.dialogs = lockDialogs;
        this.value = str;
        this.callback = action;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.type) {
            case 0: {
                return LockDialogs.applyUnlockMechanism(this.dialogs, this.callback, this.value);
            }
            case 1: {
                return LockDialogs.showNewPinDialog(this.dialogs, this.callback, this.value);
            }
            default: {
                return LockDialogs.removePin(this.dialogs, this.callback, this.value);
            }
        }
    }
}
