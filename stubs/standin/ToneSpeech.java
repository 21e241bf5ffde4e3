package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The "speech" the stand-ins speak and understand: text as tones (each byte's 8 bits, most
 * significant first, 10 ms each, 1200 Hz for 0 and 2400 Hz for 1), and the wake word as a
 * 600 ms tone at 500 Hz. The microphone stand-in plays such audio, the assist-pipeline stand-in
 * transcribes it back to text and speaks its answers with it, the wake-word engine stand-in
 * listens for the wake tone.
 */
public final class ToneSpeech {
    public static final int SYMBOL_MS = 10;
    public static final int ZERO_HZ = 1200;
    public static final int ONE_HZ = 2400;
    public static final int WAKE_HZ = 500;
    public static final int WAKE_MS = 600;
    public static final int AMPLITUDE = 8000;

    private ToneSpeech() {
    }

    public static short[] speak(String text, int rate) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int sym = rate * SYMBOL_MS / 1000;
        short[] out = new short[bytes.length * 8 * sym];
        for (int i = 0; i < bytes.length * 8; i++) {
            int bit = (bytes[i / 8] >> (7 - i % 8)) & 1;
            tone(out, i * sym, sym, bit == 1 ? ONE_HZ : ZERO_HZ, rate);
        }
        return out;
    }

    public static short[] wakeWord(int rate) {
        short[] out = new short[rate * WAKE_MS / 1000];
        tone(out, 0, out.length, WAKE_HZ, rate);
        return out;
    }

    public static short[] silence(int ms, int rate) {
        return new short[rate * ms / 1000];
    }

    public static short[] concat(short[]... parts) {
        int n = 0;
        for (short[] p : parts) n += p.length;
        short[] out = new short[n];
        int pos = 0;
        for (short[] p : parts) {
            System.arraycopy(p, 0, out, pos, p.length);
            pos += p.length;
        }
        return out;
    }

    private static void tone(short[] out, int off, int len, int hz, int rate) {
        for (int i = 0; i < len; i++) out[off + i] = (short) (AMPLITUDE * Math.sin(2 * Math.PI * hz * i / rate));
    }

    /** Frequency estimate (zero crossings) of pcm[off, off+len). */
    public static double frequency(short[] pcm, int off, int len, int rate) {
        int crossings = 0;
        for (int i = off + 1; i < off + len; i++) {
            if ((pcm[i - 1] < 0) != (pcm[i] < 0)) crossings++;
        }
        return crossings * (double) rate / (2.0 * len);
    }

    public static double rms(short[] pcm, int off, int len) {
        double sum = 0;
        for (int i = off; i < off + len; i++) sum += (double) pcm[i] * pcm[i];
        return len == 0 ? 0 : Math.sqrt(sum / len);
    }

    /** Whether pcm[off, off+len) sounds like spoken tones (loud, above the wake tone's pitch). */
    public static boolean isSpeech(short[] pcm, int off, int len, int rate) {
        return rms(pcm, off, len) > AMPLITUDE / 8.0 && frequency(pcm, off, len, rate) > (WAKE_HZ + ZERO_HZ) / 2.0;
    }

    /** Transcribes the first spoken tones in pcm[0, n) back to text; "" when none are heard. */
    public static String listen(short[] pcm, int n, int rate) {
        int sym = rate * SYMBOL_MS / 1000;
        int start = -1;
        for (int i = 0; i + sym <= n; i++) {
            if (Math.abs(pcm[i]) > AMPLITUDE / 4 && isSpeech(pcm, i, sym, rate)) {
                start = i;
                break;
            }
        }
        if (start < 0) return "";
        // A symbol's tone begins at phase 0, so its first loud sample is a sample or two in.
        start = Math.max(0, start - 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int value = 0, bits = 0;
        for (int pos = start; pos + sym <= n && rms(pcm, pos, sym) > AMPLITUDE / 8.0; pos += sym) {
            value = (value << 1) | (frequency(pcm, pos, sym, rate) > (ZERO_HZ + ONE_HZ) / 2.0 ? 1 : 0);
            if (++bits == 8) {
                bytes.write(value);
                value = 0;
                bits = 0;
            }
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
