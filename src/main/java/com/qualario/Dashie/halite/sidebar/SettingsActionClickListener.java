package com.qualario.Dashie.halite.sidebar;

import android.view.View;
import android.widget.TextView;

/**
 * Each setting row opens its picker or toggle and gets the label that shows the current value.
 */
public final class SettingsActionClickListener implements View.OnClickListener {
    public final int kind;

    public SettingsActionClickListener(SettingsWiring settingsWiring, TextView textView, SettingsCallbacks settingsCallbacks, int i) {
        this.kind = i;
        this.wiring = settingsWiring;
        this.label = textView;
        this.callbacks = settingsCallbacks;
    }

    public final SettingsWiring wiring;

    public final TextView label;

    public final SettingsCallbacks callbacks;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 to 4 are named cases; any kind from 5 up opens the RTSP fps picker.
        switch (this.kind) {
            case 0:
                SettingsWiring settingsWiring = this.wiring;
                SettingsCallbacks settingsCallbacks = this.callbacks;
                SettingsWiring.openScreensaverPicker(settingsCallbacks, settingsWiring, this.label, view);
                break;
            case 1:
                SettingsWiring settingsWiring2 = this.wiring;
                SettingsCallbacks settingsCallbacks2 = this.callbacks;
                SettingsWiring.openMotionWakeModePicker(settingsCallbacks2, settingsWiring2, this.label, view);
                break;
            case 2:
                SettingsWiring settingsWiring3 = this.wiring;
                SettingsCallbacks settingsCallbacks3 = this.callbacks;
                SettingsWiring.openResponseHandlingPicker(settingsCallbacks3, settingsWiring3, this.label, view);
                break;
            case 3:
                SettingsWiring settingsWiring4 = this.wiring;
                SettingsCallbacks settingsCallbacks4 = this.callbacks;
                SettingsWiring.toggleDarkMode(settingsCallbacks4, settingsWiring4, this.label, view);
                break;
            case 4:
                SettingsWiring settingsWiring5 = this.wiring;
                SettingsCallbacks settingsCallbacks5 = this.callbacks;
                SettingsWiring.openRtspResolutionPicker(settingsCallbacks5, settingsWiring5, this.label, view);
                break;
            default:
                SettingsWiring settingsWiring6 = this.wiring;
                SettingsCallbacks settingsCallbacks6 = this.callbacks;
                SettingsWiring.openRtspFpsPicker(settingsCallbacks6, settingsWiring6, this.label, view);
                break;
        }
    }

    /**
     * Always kind 3, the dark mode toggle.
     */
    public SettingsActionClickListener(SettingsCallbacks settingsCallbacks, SettingsWiring settingsWiring, TextView textView) {
        this.kind = 3;
        this.callbacks = settingsCallbacks;
        this.wiring = settingsWiring;
        this.label = textView;
    }
}
