/*
 * Routes touch events to the screen controller's overlay or dim handler by kind, returning the
 * handler's result to the view system.
 */
package com.qualario.Dashie.halite;

import android.view.MotionEvent;
import android.view.View;

/**
 * Screen controller touch listeners.
 */
public final class ScreenTouchListener implements View.OnTouchListener {
    public final int kind;
    public final HaliteScreenController controller;

    public ScreenTouchListener(HaliteScreenController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // True marks the touch as consumed; kind 0 targets the overlay, any other value the dim
        // layer.
        return switch (this.kind) {
            case 0 -> HaliteScreenController.onOverlayTouch(this.controller, v, event);
            default -> HaliteScreenController.onDimTouch(this.controller, v, event);
        };

    }
}
