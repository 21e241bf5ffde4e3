package app.control;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

import kotlin.jvm.functions.Function0;
import app.bridge.JsBridge;
import logging.AppLog;
import androidx.core.math.MathUtils;
import app.voice.VoiceCoordinator;
import app.wakeword.WakeWordManager;
import wakeword.Detector;

/**
 * Runnable that applies a brightness or wake word threshold change.
 * The task type int indicates the variant:
 * 0 = set screen brightness on the activity window attributes
 * any other value = set wake word detection threshold level.
 */
public final class BrightnessTask implements Runnable {

    public final int taskType;
    public final Object owner;
    public final float value;

    /**
     * Constructs the task.
     *
     * @param owner    The BrightnessManager (for type 0) or JsBridge (otherwise) that owns the logic.
     * @param value    The new brightness or threshold value.
     * @param taskType The task type int selecting which operation to execute.
     */
    public BrightnessTask(Object owner, float value, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
        this.value = value;
    }

    /**
     * Applies the change, routing to the correct operation by the task type int.
     */
    @Override
    public final void run() {
        // Only 0 selects the brightness path; every other value, including negatives, treats the
        // owner as a JsBridge, so a wrong type int fails with a ClassCastException rather than
        // being ignored.
        switch (this.taskType) {
            case 0:
                BrightnessManager brightnessManager = (BrightnessManager) this.owner;
                Activity ownerActivity = brightnessManager.activity;
                float brightness = this.value;
                // Any exception from the window update is logged and swallowed, so onComplete runs
                // only after the attributes were actually applied.
                try {
                    WindowManager.LayoutParams layoutParams = ownerActivity.getWindow().getAttributes();
                    // Android reads screenBrightness as a 0 to 1 fraction for this window alone,
                    // with negative meaning follow the system setting; this value is passed
                    // through unclamped.
                    layoutParams.screenBrightness = brightness;
                    ownerActivity.getWindow().setAttributes(layoutParams);
                    Log.d("BrightnessManager", "🔆 Window brightness set to " + brightness);
                    Function0<kotlin.Unit> action = brightnessManager.onComplete;
                    if (action != null) {
                        action.invoke();
                    }
                    return;
                } catch (Exception e) {
                    AppLog.log("🔆 Failed to set window brightness: ", e.getMessage(), "BrightnessManager");
                    return;
                }
            default:
                // Each link in this chain is read without a null check except voiceCoordinator, so a
                // null voiceController or activity throws here.
                VoiceCoordinator voiceCoordinator = ((JsBridge) this.owner).getVoiceController().activity.getVoiceCoordinator();
                if (voiceCoordinator != null) {
                    float newThreshold = this.value;
                    Log.i("VoiceCoordinator", "Setting wake word threshold to: " + newThreshold);
                    WakeWordManager wakeWordManager = voiceCoordinator.wakeWordManager;
                    if (wakeWordManager != null) {
                        Log.d("WakeWordManager", "Setting wake word threshold to: " + newThreshold);
                        // With no detector, the threshold request is dropped silently rather than
                        // stored for later.
                        if (wakeWordManager.detector != null) {
                            // Out of range input is pinned: 1.4 becomes 1.0 and -0.2 becomes 0.0.
                            float clampedThreshold = MathUtils.clamp(newThreshold, 0.0f, 1.0f);
                            // This writes a static field, so the new threshold is shared by every
                            // detector, not only this manager's.
                            Detector.threshold = clampedThreshold;
                            // The percentage truncates toward zero, so 0.756 logs as "0.76 (75%)".
                            Log.d("EdgeImpulseDetector", "Detection threshold set to: " + String.format("%.2f", clampedThreshold) + " (" + ((int) (clampedThreshold * 100)) + "%)");
                        }
                    }
                }
                return;
        }
    }
}
