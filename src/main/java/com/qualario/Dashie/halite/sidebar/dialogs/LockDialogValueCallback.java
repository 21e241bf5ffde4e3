/*
 * Adapts a one-argument result into a LockDialogs call. invoke casts its argument, a Boolean for
 * the two check results or a String for the recovery email result, and forwards it with the owner
 * and the stored Function0.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;


/** Forwards a boolean or message result to {@link LockDialogs}. */
public final class LockDialogValueCallback implements Function1 {
    public final int type;
    public final LockDialogs dialogs;
    public final Function0 callback;

    public LockDialogValueCallback(LockDialogs lockDialogs, Function0 action, int i) {
        this.type = i;
        this.dialogs = lockDialogs;
        this.callback = action;
    }

    @Override // Function1
    public final Object invoke(Object p0) {
        switch (this.type) {
            case 0: {
                // Unboxing expects a non-null Boolean: null throws NullPointerException, and any
                // other type throws ClassCastException.
                boolean success = ((Boolean) p0).booleanValue();
                return LockDialogs.onPinCheckResult(this.dialogs, this.callback, success);
            }
            case 1: {
                boolean success = ((Boolean) p0).booleanValue();
                return LockDialogs.onSecondBooleanResult(this.dialogs, this.callback, success);
            }
            // Any type other than 0 and 1 treats the argument as a String message. A non-String
            // throws ClassCastException, while null passes through as a null message.
            default: {
                Function0 action = this.callback;
                String message = (String) p0;
                return LockDialogs.onRecoveryEmailResult(this.dialogs, action, message);
            }
        }
    }
}
