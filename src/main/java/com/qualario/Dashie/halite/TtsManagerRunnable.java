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
        // Both values are passed through in the same order to the handler; kind 0 selects the
        // default engine's result, any other kind the fallback engine's.
        switch (this.kind) {
            case 0 -> TtsManager.handleEngineInitResult(this.manager, this.attempt, this.status);
            default -> TtsManager.handleFallbackEngineInitResult(this.manager, this.attempt, this.status);
        }

    }
}
