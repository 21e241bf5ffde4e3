package com.qualario.Dashie.halite;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * URL setup result callbacks.
 */
public final class UrlSetupCallback implements ActivityResultCallback {
    public final int kind;
    public final HaUrlSetupActivity activity;

    public UrlSetupCallback(HaUrlSetupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        // Kind 0 expects an ActivityResult from the URL builder; kinds 1 and above expect a Boolean permission
        // result, camera for 1 and microphone otherwise.
        switch (this.kind) {
            case 0 -> HaUrlSetupActivity.onUrlBuilderResult(this.activity, (ActivityResult) result);
            case 1 -> HaUrlSetupActivity.onCameraPermissionResult(
                    this.activity, (Boolean) result);
            default -> HaUrlSetupActivity.onMicPermissionResult(
                    this.activity, (Boolean) result);
        }

    }
}
