package com.qualario.Dashie.halite;

import app.launch.a_2;

/**
 * URL setup result callbacks.
 */
public final class UrlSetupCallback implements c.b_2 {
    public final int kind;
    public final HaUrlSetupActivity activity;

    public UrlSetupCallback(HaUrlSetupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void l(Object obj) {
        // Kind 0 expects an a_2 URL builder result; kinds 1 and above expect a Boolean permission
        // result, camera for 1 and microphone otherwise.
        switch (this.kind) {
            case 0 -> HaUrlSetupActivity.onUrlBuilderResult(this.activity, (a_2) obj);
            case 1 -> HaUrlSetupActivity.onCameraPermissionResult(
                    this.activity, (Boolean) obj);
            default -> HaUrlSetupActivity.onMicPermissionResult(
                    this.activity, (Boolean) obj);
        }

    }
}
