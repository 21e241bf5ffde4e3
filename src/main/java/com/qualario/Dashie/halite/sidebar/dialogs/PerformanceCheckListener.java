/*
 * Feeds checked-state changes into PerformanceDialogs. onCheckedChanged passes the owner, the
 * toggled button and its new checked state to the static handler the selector picks.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import android.widget.CompoundButton;

/** Forwarder for {@code OnCheckedChangeListener} handlers in {@link PerformanceDialogs}. */
public final class PerformanceCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 routes to the Wi-Fi lock handler; any other value routes to the keep-alive ping handler.
     */
    public final int type;
    public final PerformanceDialogs dialogs;

    public PerformanceCheckListener(PerformanceDialogs performanceDialogs, int i) {
        this.type = i;
        this.dialogs = performanceDialogs;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.type) {
            case 0:
                PerformanceDialogs.onWifiLockChecked(this.dialogs, buttonView, isChecked);
                return;
            default:
                PerformanceDialogs.onKeepAlivePingChecked(this.dialogs, buttonView, isChecked);
                return;
        }
    }
}
