/*
 * Handles taps on the consent switches in a sidebar dialog. It passes the switch, the
 * SidebarSettingsHelper, a follow-up Function0 and the dialog to a static helper method.
 */
package com.qualario.Dashie.halite;

import kotlin.jvm.functions.Function0;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Switch;

public final class SidebarSwitchClickListener implements View.OnClickListener {
    public final int kind;
    public final Switch switchView;
    public final SidebarSettingsHelper helper;
    public final Function0<?> action;
    public final AlertDialog dialog;
    /**
     * Kind 0 is the sample collection consent switch and every other kind is the telemetry consent
     * switch. The action is handed over without being called, so when or whether it runs is up to
     * the helper.
     */
    public SidebarSwitchClickListener(Switch switchView, SidebarSettingsHelper sidebarSettingsHelper, Function0<?> action, AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.switchView = switchView;
        this.helper = sidebarSettingsHelper;
        this.action = action;
        this.dialog = alertDialog;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SidebarSettingsHelper.onSampleCollectionConsentClick(this.switchView, this.helper, this.action, this.dialog, view);
                return;
            default:
                SidebarSettingsHelper.onTelemetryConsentClick(this.switchView, this.helper, this.action, this.dialog, view);
                return;
        }
    }
}
