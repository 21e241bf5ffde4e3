/*
 * Receives a single value and passes it, with the stored pickers, preferences, URL string, dialog
 * and follow-up action, to one of three DialogPickers steps, returning whatever that step returns.
 * Kinds 0 and 2 expect a Boolean argument and kind 1 a HaTokenExtractor.RefreshResult. The
 * five-argument constructor fixes kind 2.
 */
package com.qualario.Dashie.halite.sidebar;

import android.app.AlertDialog;

import com.qualario.Dashie.halite.HaTokenExtractor;
import com.qualario.Dashie.halite.screensaver.ScreensaverPreferences;

public final class FolderFetchFunction implements kotlin.jvm.functions.Function1 {
    public final int kind;

    public FolderFetchFunction(DialogPickers dialogPickers, ScreensaverPreferences screensaverPreferences, String str, AlertDialog alertDialog, kotlin.jvm.functions.Function0 action, int i) {
        this.kind = i;
        this.pickers = dialogPickers;
        this.preferences = screensaverPreferences;
        this.url = str;
        this.dialog = alertDialog;
        this.action = action;
    }

    public final DialogPickers pickers;

    public final ScreensaverPreferences preferences;

    public final String url;

    public final AlertDialog dialog;

    public final kotlin.jvm.functions.Function0 action;

    /**
     * The handlers take the same fields in differing orders, so each case lists them in its own
     * order.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Unboxing with booleanValue means a null argument throws a NullPointerException
                // and a non-Boolean argument throws a ClassCastException, rather than either being
                // read as false.
                return DialogPickers.onRetryResult(this.dialog, this.pickers, this.preferences, this.url, this.action, ((Boolean) obj).booleanValue());
            case 1:
                return DialogPickers.onTokenRefreshResult(this.pickers, this.preferences, this.url, this.dialog, this.action, (HaTokenExtractor.RefreshResult) obj);
            // Every kind other than 0 and 1 reaches the HA media API check.
            default:
                return DialogPickers.checkHaMediaApiResult(this.dialog, this.pickers, this.preferences, this.url, this.action, ((Boolean) obj).booleanValue());
        }
    }

    public FolderFetchFunction(AlertDialog alertDialog, DialogPickers dialogPickers, ScreensaverPreferences screensaverPreferences, String str, kotlin.jvm.functions.Function0 action) {
        this.kind = 2;
        this.dialog = alertDialog;
        this.pickers = dialogPickers;
        this.preferences = screensaverPreferences;
        this.url = str;
        this.action = action;
    }
}
