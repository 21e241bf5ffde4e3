package com.qualario.Dashie.halite.sidebar.dialogs;

import kotlin.jvm.functions.Function0;

/** Action forwarding a stored string and callback to {@link LockDialogs}. */
public final class LockDialogThunk implements Function0 {
    /**
     * 0, 1 and any other value choose the first, second and third string action respectively.
     */
    public final int type;
    public final LockDialogs dialogs;
    /**
     * Captured at construction and passed unchanged each time invoke runs.
     */
    public final String value;
    public final Function0 callback;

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
                String str = this.value;
                Function0 action = this.callback;
                return LockDialogs.applyUnlockMechanism(this.dialogs, action, str);
            }
            case 1: {
                String str2 = this.value;
                Function0 action2 = this.callback;
                return LockDialogs.showNewPinDialog(this.dialogs, action2, str2);
            }
            default: {
                String str3 = this.value;
                Function0 action3 = this.callback;
                return LockDialogs.removePin(this.dialogs, action3, str3);
            }
        }
    }
}
