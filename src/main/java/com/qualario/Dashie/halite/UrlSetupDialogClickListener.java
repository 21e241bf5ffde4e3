/*
 * Encodes the action in which constructor runs rather than an explicit kind: dialog first sets
 * kind 0 for restart, activity first sets kind 1 for the exit confirmation.
 */
package com.qualario.Dashie.halite;

import android.app.AlertDialog;
import android.view.View;

/**
 * URL setup dialog click listeners; the constructor used picks the action.
 */
public final class UrlSetupDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final HaUrlSetupActivity activity;

    public UrlSetupDialogClickListener(AlertDialog dialog, HaUrlSetupActivity activity) {
        this.kind = 0;
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * Overloading on argument order means swapping the arguments at a call site silently picks the
     * other action.
     */
    public UrlSetupDialogClickListener(HaUrlSetupActivity activity, AlertDialog dialog) {
        this.kind = 1;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                // Both handlers take the dialog before the activity, whichever constructor built
                // the instance.
                HaUrlSetupActivity.onRestartClick(this.dialog, this.activity, v);
                return;
            default:
                HaUrlSetupActivity.onExitConfirmed(this.dialog, this.activity, v);
                return;
        }
    }
}
