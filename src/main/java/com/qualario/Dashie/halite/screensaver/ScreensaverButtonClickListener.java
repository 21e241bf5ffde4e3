/*
 * Routes a view click to FloatingReturnButton.onReturnClick or
 * ScreensaverDialogs.onDialogViewClick, choosing by a kind code set at construction and casting
 * the stored target to match.
 */
package com.qualario.Dashie.halite.screensaver;

import android.app.AlertDialog;
import android.view.View;

public final class ScreensaverButtonClickListener implements View.OnClickListener {
    public final int kind;

    public ScreensaverButtonClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    public final Object target;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                FloatingReturnButton.onReturnClick((FloatingReturnButton) this.target, view);
                break;
            // Any kind but 0 expects an AlertDialog target.
            default:
                ScreensaverDialogs.onDialogViewClick((AlertDialog) this.target, view);
                break;
        }
    }
}
