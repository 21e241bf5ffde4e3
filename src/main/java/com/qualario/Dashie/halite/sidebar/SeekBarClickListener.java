/*
 * Sends a click to SettingsWiring to lower manual brightness for kind 0 or raise it for any other
 * kind. Both directions receive the same seek bar, its label and the settings callbacks, so two
 * instances built over one SeekBar act on the same value.
 */
package com.qualario.Dashie.halite.sidebar;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarClickListener implements View.OnClickListener {
    public final int kind;

    public SeekBarClickListener(SeekBar seekBar, TextView textView, SettingsCallbacks settingsCallbacks, int i) {
        this.kind = i;
        this.seekBar = seekBar;
        this.label = textView;
        this.callbacks = settingsCallbacks;
    }

    public final SeekBar seekBar;

    public final TextView label;

    public final SettingsCallbacks callbacks;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SettingsWiring.decreaseManualBrightness(this.seekBar, this.label, this.callbacks, view);
                break;
            // Every nonzero kind raises brightness.
            default:
                SettingsWiring.increaseManualBrightness(this.seekBar, this.label, this.callbacks, view);
                break;
        }
    }
}
