/*
 * Ties a dialog and the screen controller to a kind so a dialog's confirm and cancel buttons can
 * share one listener class.
 */
package com.qualario.Dashie.halite;

import android.app.AlertDialog;
import android.view.View;

/**
 * Screen controller dialog click listeners.
 */
public final class ScreenDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final HaliteScreenController controller;

    public ScreenDialogClickListener(AlertDialog dialog, HaliteScreenController controller, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        // Both handlers receive the dialog first; kind 0 confirms and any other value cancels.
        switch (this.kind) {
            case 0 -> HaliteScreenController.onDialogConfirm(this.dialog, this.controller, v);
            default -> HaliteScreenController.onDialogCancel(this.dialog, this.controller, v);
        }

    }
}
