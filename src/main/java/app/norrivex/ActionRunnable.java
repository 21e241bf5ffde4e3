/*
 * Adapts a one-argument Kotlin function to Runnable: run passes null to the stored callback on
 * either branch of the kind switch, and the callback's result is discarded.
 */
package app.norrivex;

import kotlin.jvm.functions.Function1;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Function1<Object, ?> callback;

    public ActionRunnable(int kind, Function1<Object, ?> callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.callback.invoke(null);
                break;
            default:
                this.callback.invoke(null);
                break;
        }
    }
}
