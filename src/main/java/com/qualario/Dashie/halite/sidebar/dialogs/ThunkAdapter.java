package com.qualario.Dashie.halite.sidebar.dialogs;

import kotlin.jvm.functions.Function0;

/** {@link Action} forwarding to a lock or performance dialog action chosen by its type. */
public final class ThunkAdapter implements Function0 {
    /**
     * 0 to 2 and 3 to 5 call LockDialogs actions (the same three), all expecting an Action
     * target; any other value expects a PerformanceDialogs.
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

    @Override // Function0
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return LockDialogs.invokeFirstAction((Function0) this.target);
            case 1:
                return LockDialogs.invokeSecondAction((Function0) this.target);
            case 2:
                return LockDialogs.invokeThirdAction((Function0) this.target);
            case 3:
                return LockDialogs.invokeFirstAction((Function0) this.target);
            case 4:
                return LockDialogs.invokeSecondAction((Function0) this.target);
            case 5:
                return LockDialogs.invokeThirdAction((Function0) this.target);
            default:
                return PerformanceDialogs.requestBatteryExemption((PerformanceDialogs) this.target);
        }
    }
}
