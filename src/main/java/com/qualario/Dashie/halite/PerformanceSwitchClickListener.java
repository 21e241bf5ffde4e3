package com.qualario.Dashie.halite;

import android.view.View;
import android.widget.Switch;

/**
 * Switch click routing by kind. Kinds 0 and 1 are the off and alternate handlers, and any other
 * kind is the plain switch click.
 */
public final class PerformanceSwitchClickListener implements View.OnClickListener {
    public final int kind;
    public final Switch switchView;
    public PerformanceSwitchClickListener(Switch switchView, int i) {
        this.kind = i;
        this.switchView = switchView;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PerformanceDialogs.onSwitchOffClick(this.switchView, view);
                return;
            case 1:
                PerformanceDialogs.onSwitchAltClick(this.switchView, view);
                return;
            default:
                PerformanceDialogs.onSwitchClick(this.switchView, view);
                return;
        }
    }
}
