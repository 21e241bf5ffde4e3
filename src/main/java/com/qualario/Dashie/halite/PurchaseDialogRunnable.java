/*
 * Packs a voice license result with the dialog UI and two views so the outcome can be posted back
 * and applied by one of two VoiceLicenseUI handlers.
 */
package com.qualario.Dashie.halite;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.qualario.Dashie.halite.sidebar.VoiceLicenseUI;

/**
 * Runnables that hand voice license results back to the sidebar dialogs.
 */
public final class PurchaseDialogRunnable implements Runnable {
    public final int kind;
    /**
     * Holds a RecoverLicenseResult for kind 0 and a StartTrialResult otherwise; the wrong one
     * throws ClassCastException in run.
     */
    public final Object first;
    public final VoiceLicenseUI dialogs;
    /**
     * Typed as KeyEvent.Callback, which both Dialog and View implement, so the same field carries
     * the AlertDialog for kind 0 and the status TextView otherwise.
     */
    public final KeyEvent.Callback callback;
    public final TextView view;

    public PurchaseDialogRunnable(Object first, VoiceLicenseUI dialogs, KeyEvent.Callback callback, TextView view, int kind) {
        this.kind = kind;
        this.first = first;
        this.dialogs = dialogs;
        this.callback = callback;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                VoiceLicenseManager.RecoverLicenseResult result = (VoiceLicenseManager.RecoverLicenseResult) this.first;
                AlertDialog dialog = (AlertDialog) this.callback;
                // Kind 0 expects this view to be a Button, a TextView subclass.
                Button note = (Button) this.view;
                VoiceLicenseUI.onLicenseRecoveryResult(result, this.dialogs, dialog, note);
            }
            default -> {
                VoiceLicenseManager.StartTrialResult result = (VoiceLicenseManager.StartTrialResult) this.first;
                TextView tvLicenseStatus = (TextView) this.callback;
                TextView tvLicenseStats = this.view;
                VoiceLicenseUI.onTrialExtendedResult(result, this.dialogs, tvLicenseStatus, tvLicenseStats);
            }
        }

    }
}
