package com.qualario.Dashie.halite;

import android.view.View;
import android.widget.ImageView;

/**
 * Kind 0 calls the primary image handler. Every other kind calls the alternate one.
 */
public final class SidebarImageClickListener implements View.OnClickListener {
    public final int kind;
    public final HaliteSidebarController controller;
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
                HaliteSidebarController.onImageViewClick(this.controller, this.imageView, view);
                return;
            default:
                HaliteSidebarController.onImageViewAltClick(this.controller, this.imageView, view);
                return;
        }
    }
}
