package com.qualario.Dashie.halite.sidebar.dialogs;

import functions.Action;

/** {@link Action} forwarding to a lock or performance dialog action chosen by its type. */
public final class ThunkAdapter implements Action {
    /**
     * 0 to 2 call sendPinRecoveryEmail callbacks and 3 to 5 call LockDialogs actions, all
     * expecting an Action target; any other value expects a PerformanceDialogs.
     */
    public final int type;
    /**
     * Must be an Action for types 0 to 5 and a PerformanceDialogs otherwise, or the cast in invoke
     * throws ClassCastException.
     */
    public final Object target;

    public ThunkAdapter(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // functions.Action
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return LockDialogs$sendPinRecoveryEmail$1.invokeFirstCallback((Action) this.target);
            case 1:
                return LockDialogs$sendPinRecoveryEmail$1.invokeSecondCallback((Action) this.target);
            case 2:
                return LockDialogs$sendPinRecoveryEmail$1.invokeThirdCallback((Action) this.target);
            case 3:
                return LockDialogs.invokeFirstAction((Action) this.target);
            case 4:
                return LockDialogs.invokeSecondAction((Action) this.target);
            case 5:
                return LockDialogs.invokeThirdAction((Action) this.target);
            default:
                return PerformanceDialogs.invokePerformanceAction((PerformanceDialogs) this.target);
        }
    }
}
