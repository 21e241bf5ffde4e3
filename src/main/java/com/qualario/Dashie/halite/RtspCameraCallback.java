package com.qualario.Dashie.halite;

import functions.ValueCallback2;

/**
 * Wraps a downstream callback for the RTSP motion hooks. Kind 0 sets the motion callback, and any
 * other kind initializes motion.
 */
public final class RtspCameraCallback implements ValueCallback2 {
    public final int kind;
    public final ValueCallback2 callback;

    public RtspCameraCallback(int i, ValueCallback2 valueCallback2) {
        this.kind = i;
        this.callback = valueCallback2;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Expects a non-null Boolean, and unboxing null throws.
                return RtspCameraServer2.setMotionCallbackAction(this.callback, ((Boolean) obj).booleanValue());
            default:
                return RtspCameraServer2.initializeMotionAction(this.callback, ((Boolean) obj).booleanValue());
        }
    }
}
