/*
 * Routes button clicks in voice license dialogs to VoiceLicenseUI, passing the AlertDialog and the
 * VoiceLicenseUI instance along with the clicked view.
 */
package com.qualario.Dashie.halite;

import android.app.AlertDialog;
import android.view.View;

import com.qualario.Dashie.halite.sidebar.VoiceLicenseUI;

public final class SidebarVoiceClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final VoiceLicenseUI dialogs;
    /**
     * Kinds 0 to 2 open the clear trial confirmation, open the clear license confirmation, or
     * start manual key entry. Any other value activates.
     */
    public SidebarVoiceClickListener(AlertDialog alertDialog, VoiceLicenseUI voiceLicenseUI, int kind) {
        this.kind = kind;
        this.dialog = alertDialog;
        this.dialogs = voiceLicenseUI;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                VoiceLicenseUI.openClearTrialConfirm(this.dialog, this.dialogs, view);
                return;
            case 1:
                VoiceLicenseUI.openClearLicenseConfirm(this.dialog, this.dialogs, view);
                return;
            case 2:
                VoiceLicenseUI.onEnterKeyManuallyClick(this.dialog, this.dialogs, view);
                return;
            default:
                VoiceLicenseUI.onActivateClick(this.dialog, this.dialogs, view);
                return;
        }
    }
    /**
     * The owner-first argument order fixes kind 3, the activate action, which the switch reaches
     * through its default branch.
     */
    public SidebarVoiceClickListener(VoiceLicenseUI voiceLicenseUI, AlertDialog alertDialog) {
        this.kind = 3;
        this.dialogs = voiceLicenseUI;
        this.dialog = alertDialog;
    }
}
