/*
 * Forwards CompoundButton checked changes from the performance dialog's toggles to
 * PerformanceDialogs, picking the handler by kind.
 */
package com.qualario.Dashie.halite;

import com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs;
import android.widget.CompoundButton;

public final class PerformanceCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final PerformanceDialogs dialogs;
    public PerformanceCheckedChangeListener(PerformanceDialogs performanceDialogs, int kind) {
        this.kind = kind;
        this.dialogs = performanceDialogs;
    }
    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                PerformanceDialogs.onWifiLockChecked(this.dialogs, compoundButton, isChecked);
                return;
            case 1:
                PerformanceDialogs.onKeepAlivePingChecked(this.dialogs, compoundButton, isChecked);
                return;
            default:
                PerformanceDialogs.onTouchPriorityChecked(this.dialogs, compoundButton, isChecked);
                return;
        }
    }
}
