/*
 * Routes purchase-related clicks to VoiceLicenseUI. Kind 0 opens the purchase URL and any other
 * kind runs the purchase-now handler.
 */
package com.qualario.Dashie.halite;

import android.view.View;

import com.qualario.Dashie.halite.sidebar.VoiceLicenseUI;

public final class SidebarVoiceSimpleClickListener implements View.OnClickListener {
    public final int kind;
    public final VoiceLicenseUI dialogs;
    /**
     * Only the VoiceLicenseUI instance is captured here; the clicked view is supplied at click
     * time.
     */
    public SidebarVoiceSimpleClickListener(VoiceLicenseUI voiceLicenseUI, int kind) {
        this.kind = kind;
        this.dialogs = voiceLicenseUI;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                VoiceLicenseUI.openPurchaseUrl(this.dialogs, view);
                return;
            default:
                VoiceLicenseUI.onPurchaseNowClick(this.dialogs, view);
                return;
        }
    }
}
