package standin;

/**
 * Stand-in for the wake-word model (an Edge Impulse keyword model on the device; no served
 * package runs one): scores a window of 16-bit audio as the share of its 20 ms frames that carry
 * the wake tone (loud, at ToneSpeech.WAKE_HZ within 100 Hz), from 0 to 1.
 */
public final class WakeWordEngine {
    /** The window the engine scores, as the model's input length. */
    public static final int WINDOW_MS = 500;

    private final int sampleRate;

    public WakeWordEngine(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int windowSamples() {
        return sampleRate * WINDOW_MS / 1000;
    }

    public float score(short[] window, int len) {
        int frame = sampleRate / 50;
        int frames = 0, hits = 0;
        for (int off = 0; off + frame <= len; off += frame) {
            frames++;
            if (ToneSpeech.rms(window, off, frame) > ToneSpeech.AMPLITUDE / 8.0
                    && Math.abs(ToneSpeech.frequency(window, off, frame, sampleRate) - ToneSpeech.WAKE_HZ) < 100) {
                hits++;
            }
        }
        return frames == 0 ? 0f : (float) hits / frames;
    }
}
