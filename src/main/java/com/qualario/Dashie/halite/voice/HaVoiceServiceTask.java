/*
 * Runnable that performs one HaVoiceService action chosen by selector by passing the captured
 * service to a static helper. The actions are starting an interaction, handling listen or response
 * timeouts, ending an error display, streaming audio, finishing speech, reporting a muted-mic wake
 * word, closing the socket, or resuming wake-word listening.
 */
package com.qualario.Dashie.halite.voice;

public final class HaVoiceServiceTask implements Runnable {
    // Chooses which HaVoiceService action run() performs.
    public final int selector;
    /**
     * Fixed at construction, so a task built for one service always acts on that same service.
     */
    public final HaVoiceService service;

    public HaVoiceServiceTask(HaVoiceService haVoiceService, int i) {
        this.selector = i;
        this.service = haVoiceService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The task takes no arguments beyond the service, so any per-call data must already be
        // held by the service when run() executes.
        switch (this.selector) {
            case 0:
                HaVoiceService.startInteraction(this.service);
                return;
            case 1:
                HaVoiceService.onListenTimeout(this.service);
                return;
            case 2:
                HaVoiceService.onResponseTimeout(this.service);
                return;
            case 3:
                HaVoiceService.endErrorDisplay(this.service);
                return;
            case 4:
                HaVoiceService.streamAudio(this.service);
                return;
            case 5:
                HaVoiceService.onSpeakingDone(this.service);
                return;
            case 6:
                HaVoiceService.reportMicMutedWakeWord(this.service);
                return;
            case 7:
                HaVoiceService.closeSocket(this.service);
                return;
            // Any selector outside 0..7, negatives included, falls through to resumeWakeWord.
            default:
                HaVoiceService.resumeWakeWord(this.service);
                return;
        }
    }
}
