/*
 * Runnable that performs one action by selector. Selector 0 shows the muted-mic toast through
 * HaliteVoiceController. Selectors 1, 2 and every other value pass the controller to
 * LocalTtsProgressListener handlers for a deprecated error, a finished utterance and an utterance
 * error, in that order.
 */
package com.qualario.Dashie.halite.voice;

public final class HaliteVoiceAction implements Runnable {
    /**
     * Passed unchanged to whichever static handler the selector picks.
     */
    public final HaliteVoiceController controller;
    // Chooses which controller or local TTS action run() performs.
    public final int selector;

    public HaliteVoiceAction(HaliteVoiceController haliteVoiceController, int i) {
        this.selector = i;
        this.controller = haliteVoiceController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.selector) {
            case 0:
                HaliteVoiceController.showMicMutedToast(this.controller);
                return;
            case 1:
                LocalTtsProgressListener.handleDeprecatedError(this.controller);
                return;
            case 2:
                LocalTtsProgressListener.handleUtteranceDone(this.controller);
                return;
            default:
                LocalTtsProgressListener.handleUtteranceError(this.controller);
                return;
        }
    }
}
