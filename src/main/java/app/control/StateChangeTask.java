package app.control;

import android.provider.Settings;
import android.util.Log;

import logging.AppLog;
import N.Completer;
import com.qualario.Dashie.halite.HaUrlBuilderActivity;
import p.Camera2CameraControlImpl;
import p.u;

/**
 * Runnable that applies a boolean state change.
 * The type int indicates the task variant:
 * 0 = enable or disable screen auto brightness
 * 1 = pass the state to HaUrlBuilderActivity.runDiscovery
 * 2 = update a camera's flag and state
 * any other value = activate or deactivate a camera control.
 */
public final class StateChangeTask implements Runnable {

    public final int type;
    public final Object owner;
    /**
     * The boolean state being applied.
     */
    public final boolean enabled;

    /**
     * Constructs the task.
     *
     * @param enabled The new enabled or active state.
     * @param type    The task type int selecting which state change to apply.
     * @param owner   The component whose state is being changed.
     */
    public StateChangeTask(boolean enabled, int type, Object owner) {
        this.type = type;
        this.owner = owner;
        this.enabled = enabled;
    }

    /**
     * Applies the state change, routing to the correct operation by the task type int.
     */
    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                DeviceControlsCoordinator brightnessController = (DeviceControlsCoordinator) this.owner;
                // The settings key stores 1 for automatic and 0 for manual brightness.
                int mode = enabled ? 1 : 0;
                BrightnessManager brightnessManager = brightnessController.brightnessManager;
                Log.i("BrightnessManager", "🔆 setAutoBrightness(" + (mode != 0) + ") called");
                try {
                    // Writing system settings throws without the WRITE_SETTINGS grant; the error
                    // is logged and the mode stays unchanged.
                    Settings.System.putInt(brightnessManager.getContentResolver(), "screen_brightness_mode", mode);
                    Log.i("BrightnessManager", "🔆 Auto-brightness " + (mode != 0 ? "enabled" : "disabled"));
                    return;
                } catch (Exception e) {
                    AppLog.error("🔆 setAutoBrightness() error: ", e.getMessage(), "BrightnessManager");
                    return;
                }
            case 1:
                HaUrlBuilderActivity.runDiscovery((HaUrlBuilderActivity) this.owner, enabled);
                return;
            case 2:
                u camera = (u) this.owner;
                camera.x = enabled;
                int state = camera.A_3;
                // Only enabling while the state is 2 calls F(false); disabling merely records the
                // flag.
                if (enabled && state == 2) {
                    camera.F(false);
                    return;
                }
                return;
            default:
                R.Camera2CameraControl control = (R.Camera2CameraControl) this.owner;
                // Repeating the current state does nothing, so pending work and completers are
                // touched only on a real transition.
                if (control.isActive != enabled) {
                    control.isActive = enabled;
                    if (enabled) {
                        if (control.pendingUpdate) {
                            Camera2CameraControlImpl cameraControl = (Camera2CameraControlImpl) control.camera2CameraControlImpl;
                            cameraControl.executor.execute(new p.f(cameraControl, 1));
                            // The pending flag is cleared after scheduling, so one deferred
                            // request runs once per activation.
                            control.pendingUpdate = false;
                        }
                    } else {
                        Completer completer = (Completer) control.completer;
                        if (completer != null) {
                            // Going inactive fails the outstanding completer and drops it, so it
                            // cannot be completed twice.
                            completer.setException(new X2.OperationCanceledException("The camera control has became inactive."));
                            control.completer = null;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
