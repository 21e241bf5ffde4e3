/*
 * Connects sidebar icon taps to HaliteSidebarController. It forwards both the stored ImageView and
 * the clicked view to a static handler picked by kind.
 */
package com.qualario.Dashie.halite;

import android.view.View;
import android.widget.ImageView;

/**
 * Kind 0 is the mute button. Every other kind is the standalone unlock icon.
 */
public final class SidebarImageClickListener implements View.OnClickListener {
    public final int kind;
    public final HaliteSidebarController controller;
    /**
     * The stored icon is forwarded as its own argument, whichever view was clicked.
     */
    public final ImageView imageView;
    public SidebarImageClickListener(HaliteSidebarController haliteSidebarController, ImageView imageView, int kind) {
        this.kind = kind;
        this.controller = haliteSidebarController;
        this.imageView = imageView;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                HaliteSidebarController.onMuteClick(this.controller, this.imageView, view);
                return;
            default:
                HaliteSidebarController.onUnlockIconClick(this.controller, this.imageView, view);
                return;
        }
    }
}
