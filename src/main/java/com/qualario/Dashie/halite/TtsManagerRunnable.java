package com.qualario.Dashie.halite;

/**
 * Runnables posted by the TTS manager with two int values.
 */
public final class TtsManagerRunnable implements Runnable {
    public final int kind;
    public final TtsManager manager;
    public final int firstValue;
    public final int secondValue;

    public TtsManagerRunnable(TtsManager manager, int firstValue, int secondValue, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void run() {
        // Both values are passed through in the same order to the handler; kind 0 selects pending
        // speech, any other kind a speech update.
        switch (this.kind) {
            case 0 -> {
                int first = this.firstValue;
                int second = this.secondValue;
                TtsManager.handlePendingSpeech(manager, first, second);
            }
            default -> {
                int first = this.firstValue;
                int second = this.secondValue;
                TtsManager.handleSpeechUpdate(manager, first, second);
            }
        }

    }
}
