/*
 * Dispatches a settings row click to one of six SettingsWiring actions picked by kind: a dark mode
 * toggle, or pickers for screensaver, motion wake mode, response handling, RTSP resolution and
 * RTSP frame rate. Each action receives the callbacks, the wiring instance and the row's label,
 * followed by the clicked view.
 */
package com.qualario.Dashie.halite.sidebar;

import android.view.View;
import android.widget.TextView;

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
        switch (this.kind) {
            case 0:
                SettingsWiring.openScreensaverPicker(this.callbacks, this.wiring, this.label, view);
                break;
            case 1:
                SettingsWiring.openMotionWakeModePicker(this.callbacks, this.wiring, this.label, view);
                break;
            case 2:
                SettingsWiring.openResponseHandlingPicker(this.callbacks, this.wiring, this.label, view);
                break;
            case 3:
                SettingsWiring.toggleDarkMode(this.callbacks, this.wiring, this.label, view);
                break;
            case 4:
                SettingsWiring.openRtspResolutionPicker(this.callbacks, this.wiring, this.label, view);
                break;
            // Kind 5 and any unlisted code open the RTSP frame rate picker.
            default:
                SettingsWiring.openRtspFpsPicker(this.callbacks, this.wiring, this.label, view);
                break;
        }
    }

    /**
     * The three-argument form fixes kind 3, so it always builds a dark mode toggle listener.
     */
    public SettingsActionClickListener(SettingsCallbacks settingsCallbacks, SettingsWiring settingsWiring, TextView textView) {
        this.kind = 3;
        this.callbacks = settingsCallbacks;
        this.wiring = settingsWiring;
        this.label = textView;
    }
}
