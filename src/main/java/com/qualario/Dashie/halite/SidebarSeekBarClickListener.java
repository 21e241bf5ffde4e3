/*
 * Handles the step buttons beside a sidebar SeekBar. It hands the controller, the bar and the
 * related TextView and ImageView to a static decrease or increase handler.
 */
package com.qualario.Dashie.halite;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SidebarSeekBarClickListener implements View.OnClickListener {
    public final int kind;
    public final HaliteSidebarController controller;
    public final SeekBar seekBar;
    public final TextView textView;
    public final ImageView imageView;
    /**
     * Kind 0 makes a decrease button and every other kind makes an increase button. A pair of
     * listeners built with kinds 0 and 1 can therefore share the same three widgets.
     */
    public SidebarSeekBarClickListener(HaliteSidebarController haliteSidebarController, SeekBar seekBar, TextView textView, ImageView imageView, int kind) {
        this.kind = kind;
        this.controller = haliteSidebarController;
        this.seekBar = seekBar;
        this.textView = textView;
        this.imageView = imageView;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                HaliteSidebarController.onSeekBarDecreaseClick(this.controller, this.seekBar, this.textView, this.imageView, view);
                return;
            default:
                HaliteSidebarController.onSeekBarIncreaseClick(this.controller, this.seekBar, this.textView, this.imageView, view);
                return;
        }
    }
}
