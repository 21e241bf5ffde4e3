/*
 * Feeds each ValueAnimator frame to the screen dimmer. Kind 0 drives the dimming animation and any
 * other kind drives the brightening one.
 */
package com.qualario.Dashie.halite;

import android.animation.ValueAnimator;

public final class ScreenDimmerAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final ScreenDimmer dimmer;
    public ScreenDimmerAnimatorListener(ScreenDimmer screenDimmer, int kind) {
        this.kind = kind;
        this.dimmer = screenDimmer;
    }
    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                ScreenDimmer.onDimAnimationUpdate(this.dimmer, valueAnimator);
                return;
            default:
                ScreenDimmer.onBrightAnimationUpdate(this.dimmer, valueAnimator);
                return;
        }
    }
}
