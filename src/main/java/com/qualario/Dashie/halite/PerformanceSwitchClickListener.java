package com.qualario.Dashie.halite;

import com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs;
import android.view.View;
import android.widget.Switch;

/**
 * Switch row click routing by kind. Kinds 0 and 1 toggle the first and second switch, and any
 * other kind the third.
 */
public final class PerformanceSwitchClickListener implements View.OnClickListener {
    public final int kind;
    public final Switch switchView;
    public PerformanceSwitchClickListener(Switch switchView, int kind) {
        this.kind = kind;
        this.switchView = switchView;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PerformanceDialogs.toggleFirstSwitch(this.switchView, view);
                return;
            case 1:
                PerformanceDialogs.toggleSecondSwitch(this.switchView, view);
                return;
            default:
                PerformanceDialogs.toggleThirdSwitch(this.switchView, view);
                return;
        }
    }
}
