/*
 * Wraps a ScreenDimmer fade as a Runnable for deferred execution. Kind 0 starts a fade in and
 * every other kind starts a fade out.
 */
package com.qualario.Dashie.halite;

public final class ScreenDimmerRunnable implements Runnable {
    public final int kind;
    public final ScreenDimmer dimmer;
    public ScreenDimmerRunnable(ScreenDimmer screenDimmer, int kind) {
        this.kind = kind;
        this.dimmer = screenDimmer;
    }
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ScreenDimmer.startFadeIn(this.dimmer);
                return;
            default:
                ScreenDimmer.startFadeOut(this.dimmer);
                return;
        }
    }
}
