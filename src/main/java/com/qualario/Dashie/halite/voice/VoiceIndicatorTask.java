/*
 * Runnable that runs one VoiceIndicatorController step chosen by selector. Selectors 0 to 4 handle
 * the end of the result card, overlay, backdrop, hide and show-backdrop fade-outs, and the
 * remaining path dismisses the result card automatically. Holding the controller and selector in
 * fields lets each step be passed around as a plain Runnable.
 */
package com.qualario.Dashie.halite.voice;

public final class VoiceIndicatorTask implements Runnable {
    /**
     * Every branch passes this same controller, so one task always affects only the indicator it
     * was built for.
     */
    public final VoiceIndicatorController controller;
    // Chooses which VoiceIndicatorController action run() performs.
    public final int selector;

    public VoiceIndicatorTask(VoiceIndicatorController voiceIndicatorController, int i) {
        this.selector = i;
        this.controller = voiceIndicatorController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.selector) {
            case 0:
                VoiceIndicatorController.onResultCardFadedOut(this.controller);
                return;
            case 1:
                VoiceIndicatorController.onOverlayFadedOut(this.controller);
                return;
            case 2:
                VoiceIndicatorController.onBackdropFadedOut(this.controller);
                return;
            case 3:
                VoiceIndicatorController.onHideFadedOut(this.controller);
                return;
            case 4:
                VoiceIndicatorController.onShowBackdropFadedOut(this.controller);
                return;
            // Any selector outside 0..4 runs autoDismissResultCard.
            default:
                VoiceIndicatorController.autoDismissResultCard(this.controller);
                return;
        }
    }
}
