package capture

import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.json.JSONObject

/**
 * One Deepgram live-transcription stream: 16 kHz mono 16-bit PCM goes out over a WebSocket, the
 * transcripts come back as partials, finals, speech-final and utterance-end events. The server is
 * the one the dashie.deepgram.url setting names, else Deepgram's.
 */
class StreamingClient : WebSocketListener() {

    companion object {
        const val URL_SETTING = "dashie.deepgram.url"
        const val DEFAULT_URL = "wss://api.deepgram.com/v1/listen"
        /**
         * Must match what sendAudio sends: 16-bit little-endian samples, 16 kHz, one channel.
         */
        const val QUERY = "?encoding=linear16&sample_rate=16000&channels=1&interim_results=true" +
            "&endpointing=400&utterance_end_ms=1000&vad_events=true"
        /**
         * One shared client for all streams, so its connection pool and threads are reused.
         */
        private val http = OkHttpClient()
    }

    var onPartial: ((String) -> Unit)? = null
    var onFinal: ((String) -> Unit)? = null
    var onSpeechFinal: ((String) -> Unit)? = null
    var onUtteranceEnd: (() -> Unit)? = null
    var onError: ((String) -> Any?)? = null

    // Messages sent before the socket opens are queued by OkHttp and go out once it is open.
    private val socket: WebSocket = http.newWebSocket(
        Request.Builder().url((System.getProperty(URL_SETTING) ?: DEFAULT_URL) + QUERY).build(), this
    )

    fun sendAudio(pcm: ShortArray, count: Int) {
        // Little-endian, low byte first: sample 0x1234 becomes 0x34, 0x12, and -2 becomes 0xFE,
        // 0xFF.
        val bytes = ByteArray(count * 2)
        for (i in 0 until count) {
            bytes[2 * i] = pcm[i].toInt().toByte()
            bytes[2 * i + 1] = (pcm[i].toInt() shr 8).toByte()
        }
        socket.send(bytes.toByteString())
    }

    /** Asks the server to transcribe what it still holds. */
    fun finish() {
        socket.send("""{"type":"Finalize"}""")
    }

    fun close() {
        // A stream closed on purpose reports no failure.
        onError = null
        socket.send("""{"type":"CloseStream"}""")
        // 1000 is the WebSocket normal-closure code.
        socket.close(1000, null)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        // OkHttp calls the listener on its own thread, so every on* callback runs there, not on
        // the main thread.
        val msg = JSONObject(text)
        when (msg.optString("type")) {
            "Results" -> {
                val transcript = msg.getJSONObject("channel").getJSONArray("alternatives")
                    .getJSONObject(0).optString("transcript")
                if (!msg.optBoolean("is_final")) {
                    // Empty partials are skipped.
                    if (transcript.isNotEmpty()) onPartial?.invoke(transcript)
                    return
                }
                if (transcript.isNotEmpty()) onFinal?.invoke(transcript)
                // speech_final can arrive with an empty transcript, so onSpeechFinal may receive
                // an empty string.
                if (msg.optBoolean("speech_final")) onSpeechFinal?.invoke(transcript)
            }
            "UtteranceEnd" -> onUtteranceEnd?.invoke()
        }
    }

    /**
     * Binary frames are ignored.
     */
    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {}

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        Log.e("DeepgramClient", "Stream failed: ${t.message}")
        onError?.invoke(t.message ?: t.toString())
    }
}
