package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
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
public final class DeepgramStandIn implements Closeable {
    public static final int INTERIM_MS = 200;
    private static final int FRAME_MS = 20;

    private final ServerSocket server;

    public DeepgramStandIn(int port) throws IOException {
        server = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "deepgram-standin");
        t.setDaemon(true);
        t.start();
    }

    /** The URL for the dashie.deepgram.url setting. */
    public String url() {
        return "ws://127.0.0.1:" + server.getLocalPort() + "/v1/listen";
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "deepgram-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            URI uri = URI.create(request.length > 1 ? request[1] : "/");
            if (!"/v1/listen".equals(uri.getPath()) || !"websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            stream(new DataInputStream(in), out, query(uri.getRawQuery()));
        } catch (Exception ignored) {
            // The client went away.
        }
    }

    private void stream(DataInputStream in, OutputStream out, Map<String, String> q) throws IOException, JSONException {
        Transcriber t = new Transcriber(Integer.parseInt(q.getOrDefault("sample_rate", "16000")),
                Integer.parseInt(q.getOrDefault("endpointing", "10")),
                Integer.parseInt(q.getOrDefault("utterance_end_ms", "0")),
                !"false".equals(q.getOrDefault("interim_results", "false")),
                "true".equals(q.get("vad_events")),
                json -> send(out, 1, json.toString().getBytes(StandardCharsets.UTF_8)));
        while (true) {
            int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
            long len = b1 & 0x7f;
            if (len == 126) len = in.readUnsignedShort();
            else if (len == 127) len = in.readLong();
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) in.readFully(mask);
            byte[] payload = new byte[(int) len];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
            switch (b0 & 0x0f) {
                case 2 -> t.audio(payload);
                case 1 -> {
                    String type = new JSONObject(new String(payload, StandardCharsets.UTF_8)).optString("type");
                    if (type.equals("Finalize") || type.equals("CloseStream")) t.flush();
                    if (type.equals("CloseStream")) {
                        send(out, 8, new byte[] {0x03, (byte) 0xe8});
                        return;
                    }
                }
                case 8 -> {
                    send(out, 8, payload);
                    return;
                }
                case 9 -> send(out, 10, payload);
                default -> { }
            }
        }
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

    private static void send(OutputStream out, int opcode, byte[] payload) {
        synchronized (out) {
            try {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(0x80 | opcode);
                if (payload.length < 126) {
                    frame.write(payload.length);
                } else {
                    frame.write(126);
                    frame.write(payload.length >> 8);
                    frame.write(payload.length);
                }
                frame.write(payload);
                out.write(frame.toByteArray());
                out.flush();
            } catch (IOException ignored) {
                // The connection closed; the reader ends the stream.
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }
}
