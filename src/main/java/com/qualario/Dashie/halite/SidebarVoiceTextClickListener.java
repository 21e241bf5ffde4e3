/*
 * Handles the trial start and license key submit buttons of voice license dialogs. It holds the
 * form widgets, the dialog and the VoiceLicenseUI, and passes them to a static handler.
 */
package com.qualario.Dashie.halite;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.qualario.Dashie.halite.sidebar.VoiceLicenseUI;

public final class SidebarVoiceTextClickListener implements View.OnClickListener {
    public final int kind;
    public final EditText editText;
    public final TextView textView;
    public final AlertDialog dialog;
    public final VoiceLicenseUI dialogs;
    public final Button button;

    /**
     * Builds kind 0, the start trial action. The CheckBox and the Switch are stored in the
     * TextView and Button fields, which their class hierarchy allows, and are cast back in
     * onClick.
     */
    public SidebarVoiceTextClickListener(EditText editText, CheckBox checkBox, AlertDialog alertDialog, VoiceLicenseUI voiceLicenseUI, Switch switchView) {
        this.kind = 0;
        this.editText = editText;
        this.textView = checkBox;
        this.dialog = alertDialog;
        this.dialogs = voiceLicenseUI;
        this.button = switchView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                VoiceLicenseUI.onStartTrialClick(this.editText, (CheckBox) this.textView, this.dialog, this.dialogs, (Switch) this.button, view);
                return;
            default:
                // Kind 1 passes its arguments in a different order from kind 0, with the button
                // before the owner and the dialog last.
                VoiceLicenseUI.onSubmitLicenseKeyClick(this.editText, this.textView, this.button, this.dialogs, this.dialog, view);
                return;
        }
    }

    /**
     * Parameter order separates the two constructors: the one with TextView and Button second and
     * third builds kind 1, the license key submit action.
     */
    public SidebarVoiceTextClickListener(EditText editText, TextView textView, Button button, VoiceLicenseUI voiceLicenseUI, AlertDialog alertDialog) {
        this.kind = 1;
        this.editText = editText;
        this.textView = textView;
        this.button = button;
        this.dialogs = voiceLicenseUI;
        this.dialog = alertDialog;
    }
}
