/*
 * One View.OnClickListener class stands in for four dialog button handlers in DialogPickers and
 * VoiceLicenseUI. Five generic slots hold the handler's arguments, and each constructor fills them
 * in the order its kind expects. onClick casts each slot back to the type that kind needs and
 * passes the clicked view last. The general constructor takes any kind but fits only kinds 0 and
 * 2, whose argument types match its parameters, while the two other constructors fix the kind to 3
 * and 1.
 */
package com.qualario.Dashie.halite.sidebar;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualario.Dashie.halite.screensaver.HaMediaPhotoSource;
import com.qualario.Dashie.halite.screensaver.ScreensaverPreferences;

public final class DialogPickersClickListener implements View.OnClickListener {
    public final int kind;

    public DialogPickersClickListener(View view, DialogPickers dialogPickers, TextView textView, kotlin.jvm.functions.Function1 callback, AlertDialog alertDialog, int i) {
        this.kind = i;
        this.input = view;
        this.owner = dialogPickers;
        this.target = textView;
        this.handler = callback;
        this.dialog = alertDialog;
    }

    /**
     * The slots are typed Object because their meaning differs by kind: owner is the DialogPickers
     * instance for kinds 0 to 2 but the submit Button for kind 3.
     */
    public final Object input;

    public final Object owner;

    public final Object target;

    /**
     * handler holds a Function1 for kinds 0 and 2, a Function0 for kind 1 and the VoiceLicenseUI
     * instance for kind 3.
     */
    public final Object handler;

    public final AlertDialog dialog;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DialogPickers.applyCustomTimeout((EditText) this.input, (DialogPickers) this.owner, (TextView) this.target, (kotlin.jvm.functions.Function1) this.handler, this.dialog, view);
                break;
            case 1:
                DialogPickers.selectHaMediaFolder((ScreensaverPreferences) this.input, (HaMediaPhotoSource.HaMediaFolder) this.target, (kotlin.jvm.functions.Function0) this.handler, this.dialog, (DialogPickers) this.owner, view);
                break;
            case 2:
                DialogPickers.applyResponseHandling((RadioGroup) this.input, (DialogPickers) this.owner, (TextView) this.target, (kotlin.jvm.functions.Function1) this.handler, this.dialog, view);
                break;
            // Reached by kind 3 and by any other unlisted code.
            default:
                VoiceLicenseUI.onSubmitLicenseKeyClick((EditText) this.input, (TextView) this.target, (Button) this.owner, (VoiceLicenseUI) this.handler, this.dialog, view);
                break;
        }
    }

    public DialogPickersClickListener(EditText editText, TextView textView, Button button, VoiceLicenseUI voiceLicenseUI, AlertDialog alertDialog) {
        this.kind = 3;
        this.input = editText;
        this.target = textView;
        this.owner = button;
        this.handler = voiceLicenseUI;
        this.dialog = alertDialog;
    }

    public DialogPickersClickListener(ScreensaverPreferences screensaverPreferences, HaMediaPhotoSource.HaMediaFolder haMediaFolder, kotlin.jvm.functions.Function0 action, AlertDialog alertDialog, DialogPickers dialogPickers) {
        this.kind = 1;
        this.input = screensaverPreferences;
        this.target = haMediaFolder;
        this.handler = action;
        this.dialog = alertDialog;
        this.owner = dialogPickers;
    }
}
