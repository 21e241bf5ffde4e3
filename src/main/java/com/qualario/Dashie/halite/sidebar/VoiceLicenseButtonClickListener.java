/*
 * Dispatches clicks to four VoiceLicenseUI handlers: entering a key by hand, activating, and
 * opening the confirm step for clearing the trial or the license. Each handler takes the dialog,
 * the VoiceLicenseUI instance and the clicked view.
 */
package com.qualario.Dashie.halite.sidebar;

import android.app.AlertDialog;
import android.view.View;

public final class VoiceLicenseButtonClickListener implements View.OnClickListener {
    public final int kind;

    public VoiceLicenseButtonClickListener(AlertDialog alertDialog, VoiceLicenseUI voiceLicenseUI, int i) {
        this.kind = i;
        this.dialog = alertDialog;
        this.ui = voiceLicenseUI;
    }

    /**
     * Both constructors set the same fields, and only the parameter order differs, so either one
     * can be used with any kind.
     */
    public VoiceLicenseButtonClickListener(VoiceLicenseUI voiceLicenseUI, AlertDialog alertDialog, int i) {
        this.kind = i;
        this.ui = voiceLicenseUI;
        this.dialog = alertDialog;
    }

    public final VoiceLicenseUI ui;

    public final AlertDialog dialog;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                VoiceLicenseUI.onEnterKeyManuallyClick(this.dialog, this.ui, view);
                break;
            case 1:
                VoiceLicenseUI.onActivateClick(this.dialog, this.ui, view);
                break;
            case 2:
                VoiceLicenseUI voiceLicenseUI = this.ui;
                VoiceLicenseUI.openClearTrialConfirm(this.dialog, voiceLicenseUI, view);
                break;
            // Kind 3 and any other unlisted code open the clear license confirm.
            default:
                VoiceLicenseUI voiceLicenseUI2 = this.ui;
                VoiceLicenseUI.openClearLicenseConfirm(this.dialog, voiceLicenseUI2, view);
                break;
        }
    }
}
