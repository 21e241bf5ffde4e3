/*
 * A Function1 that receives the value picked in a settings chooser and passes it, with the wiring
 * and callbacks, to the matching SettingsWiring selection handler, returning that handler's
 * result.
 */
package com.qualario.Dashie.halite.sidebar;

public final class SettingsInvoker implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int kind;

    /**
     * The two-argument form fixes kind 1, the motion wake mode handler.
     */
    public SettingsInvoker(SettingsWiring settingsWiring, SettingsCallbacks settingsCallbacks) {
        this.kind = 1;
        this.callbacks = settingsCallbacks;
        this.wiring = settingsWiring;
    }

    public SettingsInvoker(SettingsWiring settingsWiring, SettingsCallbacks settingsCallbacks, int i) {
        this.kind = i;
        this.wiring = settingsWiring;
        this.callbacks = settingsCallbacks;
    }

    public final SettingsCallbacks callbacks;

    public final SettingsWiring wiring;

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return SettingsWiring.onRtspResolutionSelected(this.callbacks, this.wiring, (String) obj);
            case 1:
                return SettingsWiring.onMotionWakeModeSelected(this.callbacks, this.wiring, (String) obj);
            case 2:
                // Only the FPS handler takes wiring before callbacks and an unboxed Integer; the
                // other kinds expect a String argument.
                return SettingsWiring.onRtspFpsSelected(this.wiring, this.callbacks, ((Integer) obj).intValue());
            default:
                return SettingsWiring.onResponseHandlingSelected(this.callbacks, this.wiring, (String) obj);
        }
    }
}
