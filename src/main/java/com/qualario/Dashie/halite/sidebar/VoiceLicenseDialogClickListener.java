/*
 * Forwards a DialogInterface click to VoiceLicenseUI's clear license handler for kind 0, or to its
 * clear trial handler for any other kind. The stored AlertDialog and the clicked dialogInterface
 * are both passed, so a handler can act on a dialog other than the one clicked.
 */
package com.qualario.Dashie.halite.sidebar;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class VoiceLicenseDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public VoiceLicenseDialogClickListener(VoiceLicenseUI voiceLicenseUI, AlertDialog alertDialog, int i) {
        this.kind = i;
        this.ui = voiceLicenseUI;
        this.dialog = alertDialog;
    }

    public final VoiceLicenseUI ui;

    public final AlertDialog dialog;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                VoiceLicenseUI.onConfirmClearLicense(this.ui, this.dialog, dialogInterface, i);
                break;
            default:
                VoiceLicenseUI.onConfirmClearTrial(this.ui, this.dialog, dialogInterface, i);
                break;
        }
    }
}
