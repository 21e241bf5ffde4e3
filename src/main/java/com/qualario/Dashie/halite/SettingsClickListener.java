/*
 * Routes clicks from settings, screensaver, lock and voice license dialogs to static handlers. It
 * stores two untyped objects whose meaning depends on kind and casts them at click time, so one
 * class stands in for many small click handlers across these dialogs.
 */
package com.qualario.Dashie.halite;

import com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.qualario.Dashie.halite.screensaver.ScreensaverDialogs;
import com.qualario.Dashie.halite.sidebar.SettingsCallbacks;
import com.qualario.Dashie.halite.sidebar.SettingsWiring;
import com.qualario.Dashie.halite.sidebar.VoiceLicenseUI;
import com.qualario.Dashie.halite.sidebar.dialogs.LockDialogs;

public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final Object source;
    public final Object argument;
    /**
     * Expected types per kind: 0 and 7 take PerformanceDialogs with a TextView, and 1 and 4 take a
     * String with VoiceLicenseUI. Kinds 2 and 5 take an AlertDialog with ScreensaverDialogs or
     * LockDialogs, 3 takes SettingsWiring with SettingsCallbacks, and 6 takes an AlertDialog with
     * PerformanceDialogs.
     */
    public SettingsClickListener(Object source, int kind, Object argument) {
        this.kind = kind;
        this.source = source;
        this.argument = argument;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PerformanceDialogs.onTextClick((PerformanceDialogs) this.source, (TextView) this.argument, view);
                return;
            case 1:
                VoiceLicenseUI.onOpenPurchaseUrlClick((String) this.source, (VoiceLicenseUI) this.argument, view);
                return;
            case 2:
                ScreensaverDialogs.onCancelClick((AlertDialog) this.source, (ScreensaverDialogs) this.argument, view);
                return;
            case 3:
                SettingsWiring.openAutoBrightnessSettings((SettingsWiring) this.source, (SettingsCallbacks) this.argument, view);
                return;
            case 4:
                // Kinds 1 and 4 call the same handler with the same casts, so they behave
                // identically here.
                VoiceLicenseUI.onOpenPurchaseUrlClick((String) this.source, (VoiceLicenseUI) this.argument, view);
                return;
            case 5:
                LockDialogs.onLockCancelClick((AlertDialog) this.source, (LockDialogs) this.argument, view);
                return;
            case 6:
                com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs.onPerformanceCloseClick((AlertDialog) this.source, (com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs) this.argument, view);
                return;
            // Any kind from 7 up, or below 0, ends here.
            default:
                com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs.onPerformanceTextClick((com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs) this.source, (TextView) this.argument, view);
                return;
        }
    }
}
