/*
 * A Function0 that runs one SettingsWiring action on the stored callbacks, chosen by kind:
 * enabling sample collection, dashboard telemetry or voice commands, or requesting brightness
 * permission, and returns the action's result.
 */
package com.qualario.Dashie.halite.sidebar;

public final class SettingsSupplier implements kotlin.jvm.functions.Function0<Object> {
    public final int kind;

    public SettingsSupplier(SettingsCallbacks settingsCallbacks, int i) {
        this.kind = i;
        this.callbacks = settingsCallbacks;
    }

    public final SettingsCallbacks callbacks;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SettingsWiring.enableSampleCollection(this.callbacks);
            case 1:
                return SettingsWiring.enableDashboardTelemetry(this.callbacks);
            case 2:
                return SettingsWiring.enableVoiceCommands(this.callbacks);
            // Kind 3 and any unlisted code request the permission.
            default:
                return SettingsWiring.requestBrightnessPermission(this.callbacks);
        }
    }
}
