/*
 * Routes a click on a settings switch to one of ten SettingsWiring toggles chosen by kind: start
 * on boot, voice commands, sample collection, dashboard telemetry, interaction priority, RTSP
 * motion detection, API access, sidebar hiding, header hiding and keep screen on. Each toggle gets
 * the switch, the wiring, the callbacks and the clicked view, so one class covers every switch row
 * and only the kind code differs between instances.
 */
package com.qualario.Dashie.halite.sidebar;

import android.view.View;
import android.widget.Switch;

public final class SettingsSwitchClickListener implements View.OnClickListener {
    public final int kind;

    public SettingsSwitchClickListener(Switch switchView, SettingsWiring settingsWiring, SettingsCallbacks settingsCallbacks, int i) {
        this.kind = i;
        this.switchView = switchView;
        this.wiring = settingsWiring;
        this.callbacks = settingsCallbacks;
    }

    public final Switch switchView;

    public final SettingsWiring wiring;

    public final SettingsCallbacks callbacks;

    /**
     * Kinds run from 0 to 9 in the order of the cases below, so renumbering a case changes which
     * setting every instance built with that code toggles.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SettingsWiring.toggleStartOnBoot(this.switchView, this.wiring, this.callbacks, view);
                break;
            case 1:
                SettingsWiring.toggleVoiceCommands(this.switchView, this.wiring, this.callbacks, view);
                break;
            case 2:
                SettingsWiring.toggleSampleCollection(this.switchView, this.wiring, this.callbacks, view);
                break;
            case 3:
                SettingsWiring.toggleDashboardTelemetry(this.switchView, this.wiring, this.callbacks, view);
                break;
            case 4:
                SettingsWiring.toggleInteractionPriority(this.switchView, this.wiring, this.callbacks, view);
                break;
            case 5:
                SettingsWiring.toggleRtspMotionDetection(this.switchView, this.wiring, this.callbacks, view);
                break;
            case 6:
                SettingsWiring.toggleApiEnabled(this.switchView, this.wiring, this.callbacks, view);
                break;
            case 7:
                SettingsWiring.toggleHideSidebar(this.switchView, this.wiring, this.callbacks, view);
                break;
            case 8:
                SettingsWiring.toggleHideHeader(this.switchView, this.wiring, this.callbacks, view);
                break;
            // Kind 9 and every code outside 0 to 8 toggle keep screen on, so a wrong kind changes
            // that setting instead of failing.
            default:
                SettingsWiring.toggleKeepScreenOn(this.switchView, this.wiring, this.callbacks, view);
                break;
        }
    }
}
