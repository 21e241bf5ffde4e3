/*
 * A Function1 test that asks MotionGraphView or MotionWakePreviewHelper whether a Pair sample is
 * expired against a stored long limit, and boxes the answer as a Boolean.
 */
package com.qualario.Dashie.halite.sidebar;

public final class MotionFilterFunction implements kotlin.jvm.functions.Function1 {
    public final int kind;

    public MotionFilterFunction(int i, long j) {
        this.kind = i;
        this.limit = j;
    }

    public final long limit;

    @Override
    public final Object invoke(Object obj) {
        boolean z;
        switch (this.kind) {
            case 0:
                z = MotionGraphView.isExpiredSample(this.limit, (kotlin.Pair) obj);
                break;
            // Any kind but 0 uses the preview helper's test.
            default:
                z = MotionWakePreviewHelper.isExpiredSample(this.limit, (kotlin.Pair) obj);
                break;
        }
        return Boolean.valueOf(z);
    }
}
