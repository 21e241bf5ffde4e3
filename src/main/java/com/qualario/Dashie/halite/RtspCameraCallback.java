/*
 * Adapts a motion callback for the RTSP camera server to Function1. It pairs a wrapped callback
 * with a kind that picks which RtspCameraServer2 action receives it.
 */
package com.qualario.Dashie.halite;

import kotlin.jvm.functions.Function1;

public final class RtspCameraCallback implements Function1<Object, Object> {
    public final int kind;
    public final Function1<Object, Object> callback;

    public RtspCameraCallback(int kind, Function1<Object, Object> callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return RtspCameraServer2.setMotionCallbackAction(this.callback, ((Boolean) value).booleanValue());
            default:
                return RtspCameraServer2.initializeMotionAction(this.callback, ((Boolean) value).booleanValue());
        }
    }
}
