/*
 * Runnable that passes a result object to a UI handler: a license recovery or trial start result
 * to VoiceLicenseUI, or a loaded app list to DialogPickers. The payload slot carries the result,
 * owner the handler object, widget a dialog or switch, and extra a button or callback. Kind picks
 * which handler runs and which casts apply.
 */
package com.qualario.Dashie.halite.sidebar;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Switch;

import com.qualario.Dashie.halite.VoiceLicenseManager;

import java.util.List;

public final class DialogTaskRunnable implements Runnable {
    public final int kind;

    public DialogTaskRunnable(Object obj, VoiceLicenseUI voiceLicenseUI, KeyEvent.Callback callback, Object obj2, int i) {
        this.kind = i;
        this.payload = obj;
        this.owner = voiceLicenseUI;
        this.widget = callback;
        this.extra = obj2;
    }

    public final Object payload;

    public final Object owner;

    /**
     * Typed KeyEvent.Callback because it is a common supertype of the AlertDialog and the Switch
     * this slot may hold.
     */
    public final KeyEvent.Callback widget;

    public final Object extra;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                VoiceLicenseUI.onLicenseRecoveryResult((VoiceLicenseManager.RecoverLicenseResult) this.payload, (VoiceLicenseUI) this.owner, (AlertDialog) this.widget, (Button) this.extra);
                break;
            case 1:
                VoiceLicenseUI.onTrialStartResult((VoiceLicenseManager.StartTrialResult) this.payload, (VoiceLicenseUI) this.owner, (Switch) this.widget, (kotlin.jvm.functions.Function0) this.extra);
                break;
            // Kind 2, set by the four-argument constructor, lands here, as does any other code
            // outside 0 and 1.
            default:
                DialogPickers.onAppListLoaded((AlertDialog) this.widget, (List) this.payload, (DialogPickers) this.owner, (kotlin.jvm.functions.Function2) this.extra);
                break;
        }
    }

    public DialogTaskRunnable(AlertDialog alertDialog, List list, DialogPickers dialogPickers, kotlin.jvm.functions.Function2 function2) {
        this.kind = 2;
        this.widget = alertDialog;
        this.payload = list;
        this.owner = dialogPickers;
        this.extra = function2;
    }
}
