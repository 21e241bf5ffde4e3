package com.qualario.Dashie.halite;

/**
 * Runnables posted by the TTS manager with an init attempt and its engine status.
 */
public final class TtsManagerRunnable implements Runnable {
    public final int kind;
    public final TtsManager manager;
    public final int attempt;
    public final int status;

    public TtsManagerRunnable(TtsManager manager, int attempt, int status, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.attempt = attempt;
        this.status = status;
    }

    @Override
    public final void run() {
        // Both values are passed through in the same order to the handler; kind 0 selects pending
        // speech, any other kind a speech update.
        switch (this.kind) {
            case 0 -> TtsManager.handlePendingSpeech(this.manager, this.attempt, this.status);
            default -> TtsManager.handleSpeechUpdate(this.manager, this.attempt, this.status);
        }

    }
}
