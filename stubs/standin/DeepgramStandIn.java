package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Deepgram's live transcription (a WebSocket at /v1/listen) on 127.0.0.1: takes
 * linear16 mono audio as binary frames and transcribes it as ToneSpeech. While speech is heard it
 * sends interim Results (is_final false) every INTERIM_MS of audio; after `endpointing` ms of
 * silence a final Results with speech_final; after `utterance_end_ms` an UtteranceEnd. The text
 * messages Finalize and CloseStream flush what is still heard as a final (CloseStream then closes).
 */
public final class DeepgramStandIn extends WebSocketServer {
    public static final int INTERIM_MS = 200;
    private static final int FRAME_MS = 20;

    public DeepgramStandIn(int port) throws IOException {
        super(port, "deepgram-standin");
        start();
    }

    /** The URL for the dashie.deepgram.url setting. */
    public String url() {
        return "ws://127.0.0.1:" + port() + "/v1/listen";
    }

    @Override
    void serve(String path, Map<String, String> headers, String head, InputStream in, OutputStream out) throws Exception {
        URI uri = URI.create(path);
        if (!"/v1/listen".equals(uri.getPath()) || !"websocket".equalsIgnoreCase(headers.get("upgrade"))) {
            notFound(out);
            return;
        }
        Map<String, String> q = query(uri.getRawQuery());
        // encoding and channels are not read: audio is always taken as little-endian 16-bit mono,
        // whatever the query says.
        Transcriber t = new Transcriber(Integer.parseInt(q.getOrDefault("sample_rate", "16000")),
                Integer.parseInt(q.getOrDefault("endpointing", "10")),
                Integer.parseInt(q.getOrDefault("utterance_end_ms", "0")),
                !"false".equals(q.getOrDefault("interim_results", "false")),
                "true".equals(q.get("vad_events")),
                json -> send(out, 1, json.toString().getBytes(StandardCharsets.UTF_8)));
        // No Authorization header is checked, unlike Deepgram, which refuses a connection without
        // an API key.
        handshake(out, headers.get("sec-websocket-key"));
        receive(in, out, (opcode, payload) -> {
            if (opcode == 2) {
                t.audio(payload);
                return true;
            }
            String type = new JSONObject(new String(payload, StandardCharsets.UTF_8)).optString("type");
            if (type.equals("Finalize") || type.equals("CloseStream")) t.flush();
            return !type.equals("CloseStream");
        });
    }

    /** Follows one stream's audio and says what it hears. */
    private static final class Transcriber {
        interface Sink {
            void send(JSONObject message);
        }

        private final int rate, frame, endpointingMs, utteranceEndMs;
        private final boolean interim, vadEvents;
        private final Sink sink;
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private short[] utterance = new short[0];
        private int utteranceLen;
        private short[] lastFrame;
        private boolean inSpeech, awaitingUtteranceEnd;
        private int silenceMs, sinceInterimMs, sinceWordMs;
        private long receivedSamples;

        Transcriber(int rate, int endpointingMs, int utteranceEndMs, boolean interim, boolean vadEvents, Sink sink) {
            this.rate = rate;
            this.frame = rate * FRAME_MS / 1000;
            this.endpointingMs = endpointingMs;
            this.utteranceEndMs = utteranceEndMs;
            this.interim = interim;
            this.vadEvents = vadEvents;
            this.sink = sink;
        }

        void audio(byte[] bytes) throws JSONException {
            pending.write(bytes, 0, bytes.length);
            byte[] all = pending.toByteArray();
            int whole = all.length / (2 * frame) * 2 * frame;
            ByteBuffer b = ByteBuffer.wrap(all, 0, whole).order(ByteOrder.LITTLE_ENDIAN);
            for (int off = 0; off < whole; off += 2 * frame) {
                short[] f = new short[frame];
                for (int i = 0; i < frame; i++) f[i] = b.getShort(off + 2 * i);
                frame(f);
            }
            pending.reset();
            pending.write(all, whole, all.length - whole);
        }

        private void frame(short[] f) throws JSONException {
            receivedSamples += f.length;
            boolean speech = ToneSpeech.isSpeech(f, 0, f.length, rate);
            if (speech && !inSpeech) {
                inSpeech = true;
                utteranceLen = 0;
                sinceInterimMs = 0;
                // The frame before holds the first symbol's start.
                if (lastFrame != null) append(lastFrame);
                if (vadEvents) sink.send(new JSONObject().put("type", "SpeechStarted").put("timestamp", seconds()));
            }
            lastFrame = f;
            if (!inSpeech) {
                sinceWordMs += FRAME_MS;
                if (awaitingUtteranceEnd && utteranceEndMs > 0 && sinceWordMs >= utteranceEndMs) {
                    awaitingUtteranceEnd = false;
                    sink.send(new JSONObject().put("type", "UtteranceEnd").put("last_word_end", seconds()));
                }
                return;
            }
            append(f);
            silenceMs = speech ? 0 : silenceMs + FRAME_MS;
            sinceInterimMs += FRAME_MS;
            if (silenceMs >= endpointingMs) {
                results(true, true);
                inSpeech = false;
                awaitingUtteranceEnd = true;
                sinceWordMs = silenceMs;
            } else if (interim && sinceInterimMs >= INTERIM_MS) {
                sinceInterimMs = 0;
                results(false, false);
            }
        }

        /** What is still heard becomes a final. */
        void flush() throws JSONException {
            if (inSpeech) {
                results(true, false);
                inSpeech = false;
            }
        }

        private void append(short[] f) {
            if (utteranceLen + f.length > utterance.length) {
                short[] grown = new short[Math.max(utterance.length * 2, utteranceLen + f.length)];
                System.arraycopy(utterance, 0, grown, 0, utteranceLen);
                utterance = grown;
            }
            System.arraycopy(f, 0, utterance, utteranceLen, f.length);
            utteranceLen += f.length;
        }

        private void results(boolean isFinal, boolean speechFinal) throws JSONException {
            String text = ToneSpeech.listen(utterance, utteranceLen, rate);
            // Alternatives carry no words list, unlike Deepgram's, which times each word.
            JSONObject alternative = new JSONObject().put("transcript", text).put("confidence", text.isEmpty() ? 0 : 0.99);
            sink.send(new JSONObject().put("type", "Results")
                    .put("is_final", isFinal).put("speech_final", speechFinal)
                    .put("start", seconds() - utteranceLen / (double) rate).put("duration", utteranceLen / (double) rate)
                    .put("channel", new JSONObject().put("alternatives", new JSONArray().put(alternative))));
        }

        private double seconds() {
            return receivedSamples / (double) rate;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return q;
    }
}
