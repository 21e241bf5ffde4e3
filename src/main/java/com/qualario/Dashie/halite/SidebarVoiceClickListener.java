package com.qualario.Dashie.halite;

import android.app.AlertDialog;
import android.view.View;

/**
 * Voice license dialog buttons. Kinds 0 to 2 are reset debug, reset confirm and manual key entry.
 * Any other kind activates voice.
 */
public final class SidebarVoiceClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final SidebarVoiceDialogs dialogs;
    public SidebarVoiceClickListener(AlertDialog alertDialog, SidebarVoiceDialogs sidebarVoiceDialogs, int i) {
        this.kind = i;
        this.dialog = alertDialog;
        this.dialogs = sidebarVoiceDialogs;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SidebarVoiceDialogs.onResetLicenseDebugClick(this.dialog, this.dialogs, view);
                return;
            case 1:
                SidebarVoiceDialogs.onResetLicenseConfirm(this.dialog, this.dialogs, view);
                return;
            case 2:
                SidebarVoiceDialogs.onEnterKeyManuallyClick(this.dialog, this.dialogs, view);
                return;
            default:
                SidebarVoiceDialogs.onActivateVoiceClick(this.dialog, this.dialogs, view);
                return;
        }
    }
    /**
     * This constructor always builds kind 3, the activate-voice action.
     */
    public SidebarVoiceClickListener(SidebarVoiceDialogs sidebarVoiceDialogs, AlertDialog alertDialog) {
        this.kind = 3;
        this.dialogs = sidebarVoiceDialogs;
        this.dialog = alertDialog;
    }
}
