package com.qualario.Dashie.halite;

import android.view.View;

/**
 * Kind 0 buys a license. Any other kind opens the purchase dialog.
 */
public final class SidebarVoiceSimpleClickListener implements View.OnClickListener {
    public final int kind;
    public final SidebarVoiceDialogs dialogs;
    public SidebarVoiceSimpleClickListener(SidebarVoiceDialogs sidebarVoiceDialogs, int i) {
        this.kind = i;
        this.dialogs = sidebarVoiceDialogs;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SidebarVoiceDialogs.onBuyLicenseClick(this.dialogs, view);
                return;
            default:
                SidebarVoiceDialogs.onShowPurchaseDialogClick(this.dialogs, view);
                return;
        }
    }
}
