package com.qualario.Dashie.halite.voice;

/**
 * Runnable that runs one of several HaVoiceService actions, chosen by a fixed selector, so one
 * class can stand in for many posted tasks.
 */
public final class HaVoiceServiceTask implements Runnable {
    // Chooses which HaVoiceService action run() performs.
    public final int selector;
    public final HaVoiceService service;

    public HaVoiceServiceTask(HaVoiceService haVoiceService, int i) {
        this.selector = i;
        this.service = haVoiceService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.selector) {
            case 0:
                HaVoiceService.postedTask0(this.service);
                return;
            case 1:
                HaVoiceService.postedTask1(this.service);
                return;
            case 2:
                HaVoiceService.postedTask2(this.service);
                return;
            case 3:
                HaVoiceService.postedTask3(this.service);
                return;
            case 4:
                HaVoiceService.postedTask4(this.service);
                return;
            case 5:
                HaVoiceService.postedTask5(this.service);
                return;
            case 6:
                HaVoiceService.postedTask6(this.service);
                return;
            case 7:
                HaVoiceService.postedTask7(this.service);
                return;
            // Any selector outside 0..7, negatives included, falls through to postedTask8.
            default:
                HaVoiceService.postedTask8(this.service);
                return;
        }
    }
}
