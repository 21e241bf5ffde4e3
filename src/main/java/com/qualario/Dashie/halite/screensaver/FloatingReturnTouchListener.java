/*
 * Forwards each touch to FloatingReturnButton.onReturnTouch, whose boolean result tells Android
 * whether the touch was consumed.
 */
package com.qualario.Dashie.halite.screensaver;

import android.view.MotionEvent;
import android.view.View;

public final class FloatingReturnTouchListener implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return FloatingReturnButton.onReturnTouch(view, motionEvent);
    }
}
