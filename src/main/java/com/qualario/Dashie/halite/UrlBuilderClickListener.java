/*
 * Binds the URL builder activity to a kind so its save, cancel and auto-build row views each get a
 * listener routing clicks to the matching handler.
 */
package com.qualario.Dashie.halite;

import android.view.View;

/**
 * URL builder click listeners.
 */
public final class UrlBuilderClickListener implements View.OnClickListener {
    public final int kind;
    public final HaUrlBuilderActivity activity;

    public UrlBuilderClickListener(HaUrlBuilderActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Any kind other than 0 or 1 runs the auto-build row handler.
        switch (this.kind) {
            case 0 -> HaUrlBuilderActivity.onSaveClicked(this.activity, v);
            case 1 -> HaUrlBuilderActivity.onCancelClicked(this.activity, v);
            default -> HaUrlBuilderActivity.onAutoBuildRowClicked(this.activity, v);
        }

    }
}
