/*
 * Dispatches clicks from a performance dialog's battery row and from voice license dialog buttons
 * to static handlers. It passes three stored objects along with the clicked view.
 */
package com.qualario.Dashie.halite;

import com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.qualario.Dashie.halite.sidebar.VoiceLicenseUI;

/**
 * The meaning of the untyped fields changes with kind. Kind 0 expects Switch, PerformanceDialogs
 * and LinearLayout. Kinds 1 and above expect a Button or a String source with VoiceLicenseUI
 * and an AlertDialog.
 */
public final class SettingsDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object source;
    public final Object owner;
    /**
     * Typed as KeyEvent.Callback because both View subclasses such as LinearLayout and Dialog
     * subclasses such as AlertDialog implement that interface, so one field can hold either.
     */
    public final KeyEvent.Callback container;
    public SettingsDialogClickListener(Object source, Object owner, KeyEvent.Callback container, int kind) {
        this.kind = kind;
        this.source = source;
        this.owner = owner;
        this.container = container;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PerformanceDialogs.onBatteryRowClick((Switch) this.source, (PerformanceDialogs) this.owner, (LinearLayout) this.container, view);
                return;
            case 1:
                VoiceLicenseUI.onCheckLicenseClick((Button) this.source, (VoiceLicenseUI) this.owner, (AlertDialog) this.container, view);
                return;
            default:
                // Kind 2 and any other value outside 0 and 1 read source as a String, so a Button
                // here would throw ClassCastException.
                VoiceLicenseUI.onCopyLicenseKeyClick((String) this.source, (VoiceLicenseUI) this.owner, (AlertDialog) this.container, view);
                return;
        }
    }
}
