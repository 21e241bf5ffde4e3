package standin;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the assist-pipeline side of Home Assistant's WebSocket API (auth, then
 * assist_pipeline/run from stt to tts): transcribes the streamed audio (ToneSpeech), answers it
 * with a small conversation agent (turn on/off NAME, else "Sorry, I couldn't understand that") and
 * makes the answer's audio, served as /api/tts_proxy/ID.wav. Transport-free: a server hands each
 * connection's frames to a Session and sends what it says.
 */
public final class AssistPipelineStandIn {
    public interface Sender {
        void send(String json);
    }

    static final int SAMPLE_RATE = 16000;
    /** Silence after speech that ends the command (voice activity detection). */
    static final int VAD_SILENCE_MS = 500;
    /** Listening time with no speech before the run gives up. */
    static final int NO_SPEECH_MS = 4000;

    private final Predicate<String> acceptsToken;
    private final Map<String, byte[]> ttsFiles = new ConcurrentHashMap<>();
    private final AtomicInteger ttsCounter = new AtomicInteger();

    /** acceptsToken: which access tokens this Home Assistant takes (e.g. the Home Assistant stand-in's). */
    public AssistPipelineStandIn(Predicate<String> acceptsToken) {
        this.acceptsToken = acceptsToken;
    }

    /** The audio at /api/tts_proxy/NAME, or null. */
    public byte[] ttsFile(String name) {
        return ttsFiles.get(name);
    }

    public Session open(Sender out) throws JSONException {
        Session s = new Session(out);
        out.send(new JSONObject().put("type", "auth_required").put("ha_version", "standin").toString());
        return s;
    }

    /** The conversation agent: an answer computed from the command. */
    static String answer(String text) {
        Matcher m = Pattern.compile("^(?:turn|switch) (on|off) (.+)$").matcher(text.trim().toLowerCase(Locale.ROOT));
        return m.matches() ? "Turned " + m.group(1) + " " + m.group(2) : "Sorry, I couldn't understand that";
    }

    public final class Session {
        private final Sender out;
        private boolean authed;
        private int runId = -1;
        private int handlerId;
        private short[] audio = new short[SAMPLE_RATE * 30];
        private int samples;
        private int speechEnd = -1;
        private boolean done;

        Session(Sender out) {
            this.out = out;
        }

        public synchronized void onText(String text) throws JSONException {
            JSONObject msg = new JSONObject(text);
            String type = msg.optString("type");
            if (type.equals("auth")) {
                // A failed auth leaves the session open for another try; Home Assistant closes the
                // connection after auth_invalid.
                authed = acceptsToken.test(msg.optString("access_token"));
                out.send(authed ? "{\"type\":\"auth_ok\",\"ha_version\":\"standin\"}"
                        : "{\"type\":\"auth_invalid\",\"message\":\"Invalid access token\"}");
                return;
            }
            int id = msg.optInt("id");
            if (!authed) return;
            if (!type.equals("assist_pipeline/run")) {
                out.send(result(id, false).put("error", new JSONObject().put("code", "unknown_command")
                        .put("message", "Unknown command.")).toString());
                return;
            }
            int rate = msg.optJSONObject("input") == null ? 0 : msg.getJSONObject("input").optInt("sample_rate");
            // Only runs starting at stt are taken and end_stage is never read, so every run goes
            // through tts; Home Assistant also starts at wake_word, intent or tts.
            if (!"stt".equals(msg.optString("start_stage")) || rate != SAMPLE_RATE) {
                out.send(result(id, false).put("error", new JSONObject().put("code", "invalid_format")
                        .put("message", "Expected start_stage stt at " + SAMPLE_RATE + " Hz")).toString());
                return;
            }
            runId = id;
            handlerId = 1 + (id % 200);
            samples = 0;
            speechEnd = -1;
            done = false;
            out.send(result(id, true).toString());
            event("run-start", new JSONObject().put("pipeline", "standin").put("language", "en")
                    .put("runner_data", new JSONObject().put("stt_binary_handler_id", handlerId).put("timeout", 300)));
            event("stt-start", new JSONObject().put("engine", "standin").put("metadata", new JSONObject()));
        }

        public synchronized void onBinary(byte[] data) throws JSONException {
            if (runId < 0 || done || data.length == 0 || (data[0] & 0xff) != handlerId) return;
            if (data.length == 1) { // end of audio
                finish();
                return;
            }
            int n = (data.length - 1) / 2;
            if (samples + n > audio.length) n = audio.length - samples;
            for (int i = 0; i < n; i++) audio[samples + i] = (short) ((data[1 + 2 * i] & 0xff) | (data[2 + 2 * i] << 8));
            int before = samples;
            samples += n;
            int frame = SAMPLE_RATE / 50;
            for (int off = before - before % frame; off + frame <= samples; off += frame) {
                if (ToneSpeech.isSpeech(audio, off, frame, SAMPLE_RATE)) {
                    if (speechEnd < 0) event("stt-vad-start", new JSONObject().put("timestamp", off * 1000 / SAMPLE_RATE));
                    speechEnd = off + frame;
                }
            }
            boolean heardCommand = speechEnd >= 0 && samples - speechEnd >= SAMPLE_RATE * VAD_SILENCE_MS / 1000;
            if (heardCommand || (speechEnd < 0 && samples >= SAMPLE_RATE * NO_SPEECH_MS / 1000) || samples == audio.length) {
                if (speechEnd >= 0) event("stt-vad-end", new JSONObject().put("timestamp", speechEnd * 1000 / SAMPLE_RATE));
                finish();
            }
        }

        private void finish() throws JSONException {
            done = true;
            String text = ToneSpeech.listen(audio, samples, SAMPLE_RATE);
            if (text.isEmpty()) {
                error("stt-no-text-recognized", "No text recognized");
                return;
            }
            event("stt-end", new JSONObject().put("stt_output", new JSONObject().put("text", text)));
            event("intent-start", new JSONObject().put("engine", "conversation.standin").put("intent_input", text));
            String speech = answer(text);
            JSONObject response = new JSONObject()
                    .put("response_type", speech.startsWith("Sorry") ? "error" : "action_done")
                    .put("speech", new JSONObject().put("plain", new JSONObject().put("speech", speech)));
            event("intent-end", new JSONObject().put("intent_output", new JSONObject().put("response", response)
                    .put("conversation_id", JSONObject.NULL)));
            event("tts-start", new JSONObject().put("engine", "tts.standin").put("tts_input", speech));
            String name = "standin_" + ttsCounter.incrementAndGet() + ".wav";
            ttsFiles.put(name, WavMicrophone.wavBytes(ToneSpeech.speak(speech, SAMPLE_RATE), SAMPLE_RATE));
            event("tts-end", new JSONObject().put("tts_output", new JSONObject()
                    .put("media_id", "media-source://tts/" + name).put("url", "/api/tts_proxy/" + name)
                    .put("mime_type", "audio/wav")));
            event("run-end", JSONObject.NULL);
        }

        private void error(String code, String message) throws JSONException {
            event("error", new JSONObject().put("code", code).put("message", message));
            event("run-end", JSONObject.NULL);
        }

        private void event(String type, Object data) throws JSONException {
            // Event timestamps are epoch milliseconds as a string; Home Assistant sends ISO 8601
            // times.
            out.send(new JSONObject().put("id", runId).put("type", "event").put("event",
                    new JSONObject().put("type", type).put("data", data)
                            .put("timestamp", String.valueOf(System.currentTimeMillis()))).toString());
        }

        private JSONObject result(int id, boolean success) throws JSONException {
            return new JSONObject().put("id", id).put("type", "result").put("success", success)
                    .put("result", JSONObject.NULL);
        }
    }
}
