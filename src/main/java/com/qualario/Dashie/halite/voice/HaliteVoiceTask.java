/*
 * Runnable that delivers its stored string to one HaliteVoiceController action chosen by selector.
 * Selector 0 shows it as a voice error, 1 shows it as a speech-to-text toast, 2 passes it to
 * startAfterDelay, and any other value speaks it locally.
 */
package com.qualario.Dashie.halite.voice;

public final class HaliteVoiceTask implements Runnable {
    public final HaliteVoiceController controller;
    /**
     * The one string given to whichever action runs. Whether it is error text or text to speak
     * depends on the selector.
     */
    public final String message;
    // Chooses which HaliteVoiceController action run() performs.
    public final int selector;

    public HaliteVoiceTask(HaliteVoiceController haliteVoiceController, String str, int i) {
        this.selector = i;
        this.controller = haliteVoiceController;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.selector;
        String str = this.message;
        HaliteVoiceController haliteVoiceController = this.controller;
        switch (i) {
            case 0:
                HaliteVoiceController.showVoiceError(haliteVoiceController, str);
                return;
            case 1:
                HaliteVoiceController.showSttToast(haliteVoiceController, str);
                return;
            case 2:
                HaliteVoiceController.startAfterDelay(haliteVoiceController, str);
                return;
            default:
                HaliteVoiceController.speakLocally(haliteVoiceController, str);
                return;
        }
    }
}
