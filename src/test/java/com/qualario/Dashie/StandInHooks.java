package com.qualario.Dashie;

import android.graphics.Bitmap;
import android.media.AudioRecord;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import standin.WavMicrophone;
import standin.CameraFrameSource;

/**
 * Joins the device stand-ins to Robolectric's emulated Android: AudioRecord reads the microphone
 * stand-in (the WAV file the dashie.mic.wav setting names; silence without one), and MediaPlayer
 * plays an http(s) WAV for as long as the file lasts; the camera stand-in shows solid test images.
 */
public final class StandInHooks {
    private StandInHooks() {
    }

    /**
     * Registers both providers with Robolectric's shadows, so it has to run before the code under
     * test opens an AudioRecord or sets a MediaPlayer data source.
     */
    public static void install() {
        ShadowAudioRecord.setSourceProvider(StandInHooks::microphone);
        ShadowMediaPlayer.setMediaInfoProvider(StandInHooks::mediaInfo);
    }

    /** Points the camera stand-in at solid 320x240 images of the given colours, shown in turn. */
    public static void cameraFrames(int... colors) throws IOException {
        // Each call gets a fresh folder, so frames from an earlier call never mix in. The files
        // are 0.png, 1.png and so on, in the order of the colours.
        File dir = Files.createTempDirectory("frames").toFile();
        dir.deleteOnExit();
        for (int i = 0; i < colors.length; i++) {
            Bitmap image = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            image.eraseColor(colors[i]);
            try (OutputStream out = new FileOutputStream(new File(dir, i + ".png"))) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.setProperty(CameraFrameSource.PROPERTY, dir.getPath());
    }

    // Robolectric asks for the source on every read: each AudioRecord keeps its one microphone.
    private static final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new WeakHashMap<>();

    /**
     * WeakHashMap is not thread-safe. Synchronizing keeps two readers from building two
     * microphones for one record, and the weak keys let a dropped AudioRecord's source go with it.
     */
    private static synchronized ShadowAudioRecord.AudioRecordSource microphone(AudioRecord record) {
        return sources.computeIfAbsent(record, StandInHooks::newMicrophone);
    }

    private static ShadowAudioRecord.AudioRecordSource newMicrophone(AudioRecord record) {
        // The setting is read once per AudioRecord. A null microphone means reads return silence.
        WavMicrophone mic = WavMicrophone.fromSetting();
        int rate = record.getSampleRate();
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (mic != null) return mic.read(data, offset, size, rate);
                // Silence fills exactly the requested span and reports all of it as read.
                java.util.Arrays.fill(data, offset, offset + size, (short) 0);
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if (mic != null) return mic.read(data, offset, size, rate);
                java.util.Arrays.fill(data, offset, offset + size, (byte) 0);
                return size;
            }
        };
    }

    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        int durationMs = 1000;
        try {
            // The URL is read from a private field. If the field is missing or not a String, the
            // catch keeps the 1000 ms default.
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String url = (String) f.get(source);
            // Sources that are not http(s) keep the 1 s default.
            if (url.startsWith("http")) {
                try (InputStream in = new URL(url).openStream()) {
                    ByteBuffer b = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
                    // WAV data length is the total minus the 44-byte header, divided by the byte
                    // rate at offset 28. For example, 16-bit mono 16 kHz has a byte rate of 32000,
                    // so 32044 bytes give 1000 ms. The long product avoids int overflow past about
                    // 2 MB, and max(1, …) avoids dividing by zero.
                    durationMs = (int) ((b.limit() - 44) * 1000L / Math.max(1, b.getInt(28)));
                }
            }
        } catch (Exception e) {
            // Unknown media plays for the default length.
        }
        return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
    }
}
