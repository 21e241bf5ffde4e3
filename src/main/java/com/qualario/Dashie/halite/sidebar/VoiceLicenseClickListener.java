/*
 * Sends a click to VoiceLicenseUI, opening the purchase URL for kind 0 and running the
 * purchase-now handler for any other kind, with the stored UI object and the clicked view.
 */
package com.qualario.Dashie.halite.sidebar;

import android.view.View;

public final class VoiceLicenseClickListener implements View.OnClickListener {
    public final int kind;

    public VoiceLicenseClickListener(VoiceLicenseUI voiceLicenseUI, int i) {
        this.kind = i;
        this.ui = voiceLicenseUI;
    }

    public final VoiceLicenseUI ui;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                VoiceLicenseUI.openPurchaseUrl(this.ui, view);
                break;
            default:
                VoiceLicenseUI.onPurchaseNowClick(this.ui, view);
                break;
        }
    }
}
