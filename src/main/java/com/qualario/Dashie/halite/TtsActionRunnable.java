package com.qualario.Dashie.halite;

/**
 * Runnables posted by the TTS manager with one int value.
 */
public final class TtsActionRunnable implements Runnable {
    public final int kind;
    public final TtsManager manager;
    public final int value;

    public TtsActionRunnable(TtsManager manager, int value, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.value = value;
    }

    @Override
    public final void run() {
        // Kind 0 is an init attempt, 1 a retry, and any other value the timeout handler, each
        // given the same int value.
        switch (this.kind) {
            case 0 -> TtsManager.handleInitAttempt(this.manager, this.value);
            case 1 -> TtsManager.handleInitRetry(this.manager, this.value);
            default -> TtsManager.handleInitTimeout(this.manager, this.value);
        }

    }
}
