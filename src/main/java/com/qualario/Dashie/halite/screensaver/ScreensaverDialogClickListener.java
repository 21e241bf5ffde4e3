/*
 * Dispatches AlertDialog clicks to ScreensaverDialogs handlers, passing the stored
 * ScreensaverDialogs instance plus the dialog interface and which value that Android supplies. The
 * kind code picks positive, negative, neutral or item handling, so one class serves every button
 * and list entry of a dialog.
 */
package com.qualario.Dashie.halite.screensaver;

import android.content.DialogInterface;

public final class ScreensaverDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public ScreensaverDialogClickListener(ScreensaverDialogs screensaverDialogs, int i) {
        this.kind = i;
        this.dialogs = screensaverDialogs;
    }

    public final ScreensaverDialogs dialogs;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                ScreensaverDialogs.onPositiveClick(this.dialogs, dialogInterface, i);
                break;
            case 1:
                ScreensaverDialogs.onNegativeClick(this.dialogs, dialogInterface, i);
                break;
            case 2:
                ScreensaverDialogs.onNeutralClick(this.dialogs, dialogInterface, i);
                break;
            // Any kind outside 0 to 2 goes to onItemClick, with the which value passed through
            // unchanged.
            default:
                ScreensaverDialogs.onItemClick(this.dialogs, dialogInterface, i);
                break;
        }
    }
}
