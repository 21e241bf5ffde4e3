package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Stand-in for the device microphone: what it "hears" is the 16-bit PCM WAV file named by the
 * system property dashie.mic.wav. The file is played once from its start when reading begins and
 * again each time the file changes (write a new WAV there to speak into the microphone); between
 * plays it hears silence. Samples are mixed to mono, resampled to the rate asked for, and handed
 * out at real-time pace, as a microphone would.
 */
public final class WavMicrophone {
    public static final String SETTING = "dashie.mic.wav";

    private final File file;
    private long playedVersion = Long.MIN_VALUE;
    private short[] playing = new short[0];
    private int playPos;
    private int playingRate;
    private long startNanos = -1;
    private long delivered;

    public WavMicrophone(File file) {
        this.file = file;
    }

    /** The microphone the setting names, or null when none is named. */
    public static WavMicrophone fromSetting() {
        String path = System.getProperty(SETTING);
        return path == null || path.isEmpty() ? null : new WavMicrophone(new File(path));
    }

    /** Fills buf[off, off+len) with the next samples at sampleRate; returns len. */
    public synchronized int read(short[] buf, int off, int len, int sampleRate) {
        pace(len, sampleRate);
        long version = file.exists() ? file.lastModified() * 31 + file.length() : Long.MIN_VALUE;
        if (version != playedVersion || playingRate != sampleRate) {
            if (version != playedVersion && version != Long.MIN_VALUE) {
                try {
                    playing = readWav(file, sampleRate);
                } catch (IOException | RuntimeException e) {
                    playing = new short[0]; // not (yet) a whole WAV file: silence
                }
                playPos = 0;
            }
            playedVersion = version;
            playingRate = sampleRate;
        }
        for (int i = 0; i < len; i++) {
            buf[off + i] = playPos < playing.length ? playing[playPos++] : 0;
        }
        return len;
    }

    /** The same as read(short[]...), as little-endian bytes; len is in bytes. */
    public int read(byte[] buf, int off, int len, int sampleRate) {
        short[] s = new short[len / 2];
        read(s, 0, s.length, sampleRate);
        for (int i = 0; i < s.length; i++) {
            buf[off + 2 * i] = (byte) s[i];
            buf[off + 2 * i + 1] = (byte) (s[i] >> 8);
        }
        return s.length * 2;
    }

    private void pace(int len, int sampleRate) {
        if (startNanos < 0) startNanos = System.nanoTime();
        delivered += len;
        long due = startNanos + delivered * 1_000_000_000L / sampleRate;
        long wait = due - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Reads a 16-bit PCM WAV file as mono samples at sampleRate. */
    public static short[] readWav(File f, int sampleRate) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (b.limit() < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) throw new IOException("not a WAV file");
        int channels = 1, rate = sampleRate, bits = 16, pos = 12;
        while (pos + 8 <= b.limit()) {
            int id = b.getInt(pos), size = b.getInt(pos + 4);
            if (id == 0x20746d66) { // "fmt "
                channels = b.getShort(pos + 10);
                rate = b.getInt(pos + 12);
                bits = b.getShort(pos + 22);
            } else if (id == 0x61746164) { // "data"
                if (bits != 16) throw new IOException("only 16-bit PCM");
                int frames = Math.min(size, b.limit() - pos - 8) / (2 * channels);
                short[] mono = new short[frames];
                for (int i = 0; i < frames; i++) {
                    int sum = 0;
                    for (int c = 0; c < channels; c++) sum += b.getShort(pos + 8 + 2 * (i * channels + c));
                    mono[i] = (short) (sum / channels);
                }
                if (rate == sampleRate) return mono;
                short[] out = new short[(int) ((long) frames * sampleRate / rate)];
                for (int i = 0; i < out.length; i++) out[i] = mono[(int) ((long) i * rate / sampleRate)];
                return out;
            }
            pos += 8 + size + (size & 1);
        }
        throw new IOException("no data chunk");
    }

    /** A mono 16-bit PCM WAV file's bytes. */
    public static byte[] wavBytes(short[] pcm, int sampleRate) {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x46464952).putInt(36 + pcm.length * 2).putInt(0x45564157);
        b.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) 1).putInt(sampleRate)
                .putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        b.putInt(0x61746164).putInt(pcm.length * 2);
        for (short s : pcm) b.putShort(s);
        return b.array();
    }

    public static void writeWav(File f, short[] pcm, int sampleRate) throws IOException {
        File tmp = new File(f.getPath() + ".tmp");
        Files.write(tmp.toPath(), wavBytes(pcm, sampleRate));
        Files.move(tmp.toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                java.nio.file.StandardCopyOption.ATOMIC_MOVE);
    }

    /** Writes "hey" (the wake tone) followed by text spoken as ToneSpeech: java standin.WavMicrophone out.wav "turn on the light". */
    public static void main(String[] args) throws IOException {
        int rate = 16000;
        writeWav(new File(args[0]), ToneSpeech.concat(ToneSpeech.silence(200, rate), ToneSpeech.wakeWord(rate),
                ToneSpeech.silence(300, rate), ToneSpeech.speak(args.length > 1 ? args[1] : "", rate),
                ToneSpeech.silence(1000, rate)), rate);
    }
}
