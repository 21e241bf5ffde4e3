/*
 * Lets several switch rows and one performance view share one click listener class. onClick casts
 * the stored target to the type its selector expects and forwards it with the clicked view.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import android.view.View;
import android.widget.Switch;

/** Click listener that forwards to a switch or dialog handler chosen by its type. */
public final class SwitchClickListener implements View.OnClickListener {
    public final int type;
    /**
     * Must be a Switch for types 0 to 3 and a PerformanceDialogs for any other value. A mismatched
     * target throws ClassCastException on click, not at construction.
     */
    public final Object target;

    public SwitchClickListener(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                CameraStreamingDialogs.toggleSwitch((Switch) this.target, view);
                return;
            case 1:
                PerformanceDialogs.toggleFirstSwitch((Switch) this.target, view);
                return;
            case 2:
                PerformanceDialogs.toggleSecondSwitch((Switch) this.target, view);
                return;
            case 3:
                PerformanceDialogs.toggleThirdSwitch((Switch) this.target, view);
                return;
            default:
                PerformanceDialogs.onPerformanceViewClick((PerformanceDialogs) this.target, view);
                return;
        }
    }
}
