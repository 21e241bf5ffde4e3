package com.qualario.Dashie.halite;

/**
 * Runnables posted by the TTS manager with an init attempt number.
 */
public final class TtsActionRunnable implements Runnable {
    public final int kind;
    public final TtsManager manager;
    public final int attempt;

    public TtsActionRunnable(TtsManager manager, int attempt, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        // Kind 0 is an init attempt, 1 a retry, and any other value the timeout handler, each
        // given the same attempt number.
        switch (this.kind) {
            case 0 -> TtsManager.handleInitAttempt(this.manager, this.attempt);
            case 1 -> TtsManager.handleInitRetry(this.manager, this.attempt);
            default -> TtsManager.handleInitTimeout(this.manager, this.attempt);
        }

    }
}
