package com.qualario.Dashie.halite;

import android.speech.tts.TextToSpeech;

/**
 * TTS initialization listeners.
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final int kind;
    public final TtsManager manager;
    public final int attempt;

    public TtsInitListener(TtsManager manager, int attempt, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.attempt = attempt;
    }

    @Override
    public final void onInit(int status) {
        // The attempt is passed along with the engine status; kind 0 reports the primary engine,
        // any other kind the fallback engine.
        switch (this.kind) {
            case 0 -> TtsManager.onEngineInit(this.manager, this.attempt, status);
            default -> TtsManager.onFallbackEngineInit(this.manager, this.attempt, status);
        }

    }
}
