package com.qualario.Dashie.halite.voice

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import audio.AudioCaptureService
import audio.SharedAudioBuffer
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.HaTokenExtractor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.json.JSONObject
import org.json.JSONTokener
import wakeword.Detector
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Runs one voice interaction at a time through Home Assistant's assist pipeline (WebSocket API,
 * assist_pipeline/run from speech-to-text): after a wake word it streams the shared buffer's
 * audio, reports the transcript and the answer, and has the answer spoken (local TTS, or Home
 * Assistant's TTS audio), then returns to IDLE. Wake-word detection pauses while it runs.
 */
class HaVoiceService(
    private val context: Context,
    private val webView: WebView,
    private val haUrl: String,
) {

    enum class VoiceState { IDLE, CONNECTING, LISTENING, PROCESSING, SPEAKING, ERROR }

    companion object {
        private const val TAG = "HaVoiceService"
        const val LISTEN_TIMEOUT_MS = 10_000L
        const val RESPONSE_TIMEOUT_MS = 15_000L
        const val ERROR_DISPLAY_MS = 3_000L
        /**
         * One binary frame carries at most 1 + 2 × 1600 = 3201 bytes.
         */
        private const val CHUNK_SAMPLES = 1600

        /** Reads the dashboard page's Home Assistant access token. */
        private const val TOKEN_SCRIPT =
            "(function(){try{var t=JSON.parse(localStorage.getItem('hassTokens'));return t&&t.access_token;}catch(e){return null;}})()"

        // Posted tasks (HaVoiceServiceTask)

        /** After a wake word: connect and start the pipeline. */
        @JvmStatic
        fun startInteraction(service: HaVoiceService) {
            if (!service.enabled) return
            // Wake words during an interaction are ignored; ERROR counts as free so a new one can
            // begin while an error is still shown.
            if (service.state != VoiceState.IDLE && service.state != VoiceState.ERROR) return
            service.setState(VoiceState.CONNECTING, null)
            service.audioCaptureService?.let { if (!it.isCapturing.get()) it.start() }
            service.obtainToken()
        }

        /** Listening took too long: end the audio, Home Assistant answers what it has. */
        @JvmStatic
        fun onListenTimeout(service: HaVoiceService) {
            if (service.state != VoiceState.LISTENING) return
            // Clearing the flag makes the streaming thread send the end-of-audio frame.
            service.streaming = false
            service.setState(VoiceState.PROCESSING, null)
        }

        @JvmStatic
        fun onResponseTimeout(service: HaVoiceService) {
            if (service.state == VoiceState.CONNECTING || service.state == VoiceState.PROCESSING) {
                service.fail("Home Assistant did not respond")
            }
        }

        /** The error has been shown long enough. */
        @JvmStatic
        fun endErrorDisplay(service: HaVoiceService) {
            if (service.state == VoiceState.ERROR) service.setState(VoiceState.IDLE, null)
        }

        /** Streaming thread: the shared buffer from the wake word on, as binary frames. */
        @JvmStatic
        fun streamAudio(service: HaVoiceService) {
            val buffer = service.sharedBuffer ?: return
            val socket = service.webSocket ?: return
            val chunk = ShortArray(CHUNK_SAMPLES)
            // Starts at the buffer position recorded when the wake word was detected, not at the
            // current one.
            var pos = service.streamFrom
            // The socket identity check stops a thread left over from an earlier run once a new
            // socket replaces it.
            while (service.streaming && service.webSocket === socket) {
                val n = buffer.read(pos, chunk)
                if (n == 0) {
                    // No new samples yet: poll again in 20 ms.
                    Thread.sleep(20)
                    continue
                }
                // Handler id byte, then 16-bit little-endian PCM; e.g. a sample of 0x1234 becomes
                // 0x34, 0x12.
                val frame = ByteArray(1 + 2 * n)
                frame[0] = service.sttHandlerId.toByte()
                for (i in 0 until n) {
                    frame[1 + 2 * i] = chunk[i].toInt().toByte()
                    frame[2 + 2 * i] = (chunk[i].toInt() shr 8).toByte()
                }
                socket.send(frame.toByteString())
                pos += n
            }
            // A lone handler id ends the audio.
            socket.send(byteArrayOf(service.sttHandlerId.toByte()).toByteString())
        }

        @JvmStatic
        fun onSpeakingDone(service: HaVoiceService) {
            if (service.state == VoiceState.SPEAKING) service.finishInteraction()
        }

        @JvmStatic
        fun reportMicMutedWakeWord(service: HaVoiceService) {
            service.onMicMutedWakeWord?.invoke()
        }

        @JvmStatic
        fun closeSocket(service: HaVoiceService) {
            service.webSocket?.close(1000, null)
            service.webSocket = null
        }

        /** Back to IDLE: listen for the wake word again. */
        @JvmStatic
        fun resumeWakeWord(service: HaVoiceService) {
            // Resumes only if nothing started or disabled voice between posting and running.
            if (service.enabled && service.state == VoiceState.IDLE) service.wakeWordDetector?.start()
        }

        // Values (HaVoiceServiceSupplier)

        @JvmStatic
        fun createClient(service: HaVoiceService): Any =
            OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build()

        @JvmStatic
        fun createTtsPlayer(service: HaVoiceService): Any = HaTtsPlayer(service.context).apply {
            onStart = HaVoiceServiceSupplier(service, 5)
            onComplete = HaVoiceServiceSupplier(service, 4)
            onError = HaVoiceServiceCallback(service, 4)
        }

        /** The WebSocket API's URL on the Home Assistant the dashboard URL points at. */
        @JvmStatic
        fun buildWsUrl(service: HaVoiceService): Any = service.baseUrl.replaceFirst("http", "ws") + "/api/websocket"

        @JvmStatic
        fun buildBaseUrl(service: HaVoiceService): Any {
            val url = URL(service.haUrl)
            // URL.port is -1 when the URL has no port, so none is added; path and query are
            // dropped.
            return "${url.protocol}://${url.host}" + (if (url.port > 0) ":${url.port}" else "")
        }

        /** Home Assistant's TTS audio finished. */
        @JvmStatic
        fun onTtsAudioComplete(service: HaVoiceService): Any = service.mainHandler.post(HaVoiceServiceTask(service, 5))

        @JvmStatic
        fun createPreferences(service: HaVoiceService): Any = HalitePreferences(service.context)

        @JvmStatic
        fun logTtsAudioStart(): Any {
            Log.d(TAG, "Playing Home Assistant TTS audio")
            return Unit
        }

        // Callbacks (HaVoiceServiceCallback, HaVoiceServiceBiFunction)

        /** A WebSocket text message (OkHttp's thread). */
        @JvmStatic
        fun onSocketMessage(service: HaVoiceService, text: String): Any {
            val msg = JSONObject(text)
            when (msg.optString("type")) {
                "auth_required" -> service.webSocket?.send(
                    JSONObject().put("type", "auth").put("access_token", service.accessToken).toString()
                )
                "auth_ok" -> {
                    // Each run gets a new id; only events with this id are handled.
                    service.runId = service.nextId++
                    service.webSocket?.send(
                        JSONObject().put("id", service.runId).put("type", "assist_pipeline/run")
                            .put("start_stage", "stt")
                            // With local TTS, Home Assistant's own TTS stage is not needed.
                            .put("end_stage", if (service.useLocalTts) "intent" else "tts")
                            .put("input", JSONObject().put("sample_rate", SharedAudioBuffer.SAMPLE_RATE))
                            .toString()
                    )
                }
                "auth_invalid" -> service.fail("Home Assistant rejected the access token")
                "result" -> if (!msg.optBoolean("success")) {
                    service.fail(msg.optJSONObject("error")?.optString("message") ?: "Pipeline could not start")
                }
                "event" -> if (msg.optInt("id") == service.runId) {
                    val event = msg.getJSONObject("event")
                    // Missing data passes as "null", which onPipelineEvent turns into an empty
                    // object.
                    onPipelineEvent(service, event.getString("type"), event.opt("data")?.toString() ?: "null")
                }
            }
            return Unit
        }

        @JvmStatic
        fun onSocketFailure(service: HaVoiceService, message: String?): Any {
            service.fail("Cannot reach Home Assistant: $message")
            return Unit
        }

        /** The access token, or null when there is none. */
        @JvmStatic
        fun connectWithToken(service: HaVoiceService, token: String?): Any {
            // A token that arrives after a timeout, mute or disable has ended CONNECTING is
            // dropped.
            if (service.state != VoiceState.CONNECTING) return Unit
            if (token.isNullOrEmpty()) {
                service.fail("Not logged in to Home Assistant")
                return Unit
            }
            service.accessToken = token
            // The new socket replaces the field first, so the listener ignores callbacks from any
            // earlier socket.
            service.webSocket = service.client.newWebSocket(Request.Builder().url(service.wsUrl).build(), service.SocketListener())
            return Unit
        }

        /** HA's TTS audio could not be played: the answer is over all the same. */
        @JvmStatic
        fun onTtsPlaybackError(service: HaVoiceService, message: String?): Any {
            Log.w(TAG, "TTS playback failed: $message")
            // Treated as finished speaking, so the interaction does not wait in SPEAKING for the
            // response timeout.
            service.mainHandler.post(HaVoiceServiceTask(service, 5))
            return Unit
        }

        /** The server is closing the socket. */
        @JvmStatic
        fun onSocketClosing(service: HaVoiceService, reason: String?): Any {
            // Answers the server's close handshake; the failure is reported when onClosed follows.
            service.webSocket?.close(1000, null)
            return Unit
        }

        @JvmStatic
        fun onSocketClosed(service: HaVoiceService, code: Int): Any {
            service.fail("Connection to Home Assistant closed ($code)")
            return Unit
        }

        /** A pipeline event of this run (OkHttp's thread). */
        @JvmStatic
        fun onPipelineEvent(service: HaVoiceService, type: String, data: String): Any {
            // Data that is not a JSON object is read as an empty object.
            val json = JSONTokener(data).nextValue() as? JSONObject ?: JSONObject()
            when (type) {
                "run-start" -> {
                    // The handler id must be set before streaming starts, since it prefixes every
                    // audio frame.
                    service.sttHandlerId = json.getJSONObject("runner_data").getInt("stt_binary_handler_id")
                    service.streaming = true
                    service.postState(VoiceState.LISTENING, null)
                    // Streaming sleeps while waiting for audio, so it runs on its own thread, not
                    // OkHttp's.
                    Thread(HaVoiceServiceTask(service, 4), "ha-voice-stream").start()
                }
                "stt-vad-end" -> service.streaming = false
                "stt-end" -> {
                    service.streaming = false
                    val text = json.getJSONObject("stt_output").optString("text")
                    service.postState(VoiceState.PROCESSING, text)
                    // Called on OkHttp's thread, not the main thread; the same holds for
                    // onIntentResult and onTtsRequest.
                    service.onSttResult?.invoke(text)
                }
                "intent-end" -> {
                    val response = json.getJSONObject("intent_output").getJSONObject("response")
                    val speech = response.optJSONObject("speech")?.optJSONObject("plain")?.optString("speech").orEmpty()
                    // Kept for tts-end, whose data carries only the audio URL.
                    service.responseText = speech
                    service.onIntentResult?.invoke(response.optString("response_type"), speech)
                    // With local TTS the state stays SPEAKING until onLocalTtsComplete.
                    if (service.useLocalTts) {
                        service.postState(VoiceState.SPEAKING, speech)
                        service.onTtsRequest?.invoke(speech)
                    }
                }
                "tts-end" -> if (!service.useLocalTts) {
                    val url = json.getJSONObject("tts_output").getString("url")
                    service.postState(VoiceState.SPEAKING, service.responseText)
                    // Relative URLs get the server's scheme, host and port prefixed.
                    val absolute = if (url.startsWith("http")) url else service.baseUrl + url
                    service.mainHandler.post { service.ttsPlayer.play(absolute) }
                }
                "run-end" -> service.mainHandler.post(HaVoiceServiceTask(service, 7))
                "error" -> onPipelineError(service, json.optString("code"), json.optString("message"))
            }
            return Unit
        }

        @JvmStatic
        fun onPipelineError(service: HaVoiceService, code: String, message: String): Any {
            Log.w(TAG, "Pipeline error $code: $message")
            // An empty message falls back to the error code.
            service.fail(message.ifEmpty { code })
            return Unit
        }

        /** The stored token expired: the refreshed one, else the dashboard page's. */
        @JvmStatic
        fun onRefreshResult(service: HaVoiceService, result: HaTokenExtractor.RefreshResult): Any {
            if (result.success) {
                connectWithToken(service, result.accessToken)
            } else {
                // Refresh failed: fall back to the token stored by the dashboard page.
                service.webView.evaluateJavascript(TOKEN_SCRIPT) { onScriptResult(service, it) }
            }
            return Unit
        }

        /** The dashboard page's token (a JSON value: a string or null). */
        @JvmStatic
        fun onScriptResult(service: HaVoiceService, result: String?) {
            // evaluateJavascript yields the result JSON-encoded: a string comes quoted, a missing
            // token as null. Any non-string, or unparsable text, becomes null.
            val token = runCatching { JSONTokener(result ?: "null").nextValue() as? String }.getOrNull()
            connectWithToken(service, token)
        }

        /** A state change from another thread, applied on the main thread. */
        @JvmStatic
        fun applyPostedState(service: HaVoiceService, state: VoiceState, text: String?) {
            // A late event of an interaction that already ended changes nothing.
            if (service.state == VoiceState.IDLE || service.state == VoiceState.ERROR) return
            service.setState(state, text)
        }
    }

    var onStateChanged: ((VoiceState, String?) -> Any?)? = null
    var onSttResult: ((String) -> Any?)? = null
    var onTtsRequest: ((String) -> Any?)? = null
    var onError: ((String) -> Any?)? = null
    var onIntentResult: ((String, String) -> Unit)? = null
    var onMicMutedWakeWord: (() -> Unit)? = null

    /**
     * State changes, timers and the WebView script all run on the main thread through this
     * handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    @Suppress("UNCHECKED_CAST")
    private val client: OkHttpClient by lazy(HaVoiceServiceSupplier(this, 0) as () -> OkHttpClient)
    @Suppress("UNCHECKED_CAST")
    private val ttsPlayer: HaTtsPlayer by lazy(HaVoiceServiceSupplier(this, 1) as () -> HaTtsPlayer)
    @Suppress("UNCHECKED_CAST")
    private val wsUrl: String by lazy(HaVoiceServiceSupplier(this, 2) as () -> String)
    @Suppress("UNCHECKED_CAST")
    private val baseUrl: String by lazy(HaVoiceServiceSupplier(this, 3) as () -> String)
    @Suppress("UNCHECKED_CAST")
    private val prefs: HalitePreferences by lazy(HaVoiceServiceSupplier(this, 5) as () -> HalitePreferences)

    /**
     * Read and written from the main, OkHttp, detector and streaming threads.
     */
    @Volatile
    private var state = VoiceState.IDLE
    @Volatile
    private var enabled = false
    @Volatile
    private var useLocalTts = false
    @Volatile
    private var micMuted = false

    private var sharedBuffer: SharedAudioBuffer? = null
    private var audioCaptureService: AudioCaptureService? = null
    private var wakeWordDetector: Detector? = null

    @Volatile
    private var webSocket: WebSocket? = null
    private var accessToken: String? = null
    private var nextId = 1
    @Volatile
    private var runId = -1
    @Volatile
    private var sttHandlerId = 0
    @Volatile
    private var streaming = false
    @Volatile
    private var streamFrom = 0L
    @Volatile
    private var responseText = ""

    /**
     * Every callback is checked against the current socket, so late events from a closed or
     * replaced socket change nothing.
     */
    private inner class SocketListener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            if (webSocket === this@HaVoiceService.webSocket) onSocketMessage(this@HaVoiceService, text)
        }

        /**
         * The server is not expected to send binary messages here; any are ignored.
         */
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) = Unit

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            if (webSocket === this@HaVoiceService.webSocket) onSocketClosing(this@HaVoiceService, reason)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (webSocket === this@HaVoiceService.webSocket) onSocketClosed(this@HaVoiceService, code)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (webSocket === this@HaVoiceService.webSocket) onSocketFailure(this@HaVoiceService, t.message)
        }
    }

    fun initialize() {
        Log.i(TAG, "Voice service for Home Assistant at $haUrl")
        state = VoiceState.IDLE
    }

    fun setSharedBuffer(buffer: SharedAudioBuffer) {
        sharedBuffer = buffer
    }

    fun setAudioCaptureService(service: AudioCaptureService) {
        audioCaptureService = service
    }

    fun setWakeWordDetector(detector: Detector) {
        wakeWordDetector = detector
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        // Disabling mid-interaction ends it on the main thread.
        if (!enabled && state != VoiceState.IDLE) mainHandler.post { finishInteraction() }
    }

    fun setUseLocalTts(useLocalTts: Boolean) {
        this.useLocalTts = useLocalTts
    }

    /** Muting ends an interaction that is still connecting or listening. */
    fun setMicMuted(muted: Boolean) {
        micMuted = muted
        // Only connecting or listening is cut short; an answer already being processed or spoken
        // finishes.
        if (muted) mainHandler.post {
            if (state == VoiceState.CONNECTING || state == VoiceState.LISTENING) finishInteraction()
        }
    }

    fun getState(): VoiceState = state

    /** From the detector's thread. */
    fun onWakeWordDetected(confidence: Float, timestamp: Long) {
        if (!enabled) return
        // While muted a wake word is only reported, and no interaction starts.
        if (micMuted) {
            mainHandler.post(HaVoiceServiceTask(this, 6))
            return
        }
        Log.i(TAG, "Wake word (confidence $confidence), starting interaction")
        // Read on the detector's thread, before posting, so a late main thread does not skip the
        // audio after the wake word.
        streamFrom = sharedBuffer?.position ?: 0L
        mainHandler.post(HaVoiceServiceTask(this, 0))
    }

    /** The controller's local TTS finished (or was skipped). */
    fun onLocalTtsComplete() {
        mainHandler.post(HaVoiceServiceTask(this, 5))
    }

    private fun obtainToken() {
        // Order: a stored unexpired token, then a refresh, then the dashboard page's token.
        if (prefs.hasHaAccessToken && !prefs.isHaTokenExpired) {
            connectWithToken(this, prefs.haAccessToken)
        } else if (prefs.haRefreshToken.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            HaTokenExtractor.refreshToken(prefs, HaVoiceServiceCallback(this, 6) as (HaTokenExtractor.RefreshResult) -> Unit)
        } else {
            webView.evaluateJavascript(TOKEN_SCRIPT) { onScriptResult(this, it) }
        }
    }

    private fun postState(state: VoiceState, text: String?) {
        mainHandler.post { applyPostedState(this, state, text) }
    }

    /** Main thread only. */
    private fun setState(newState: VoiceState, text: String?) {
        val old = state
        state = newState
        // Every state change cancels the pending timeout, as all timers carry the TAG token; at
        // most one is pending.
        mainHandler.removeCallbacksAndMessages(TAG)
        when (newState) {
            VoiceState.CONNECTING, VoiceState.PROCESSING ->
                mainHandler.postAtTime(HaVoiceServiceTask(this, 2), TAG, android.os.SystemClock.uptimeMillis() + RESPONSE_TIMEOUT_MS)
            VoiceState.LISTENING ->
                mainHandler.postAtTime(HaVoiceServiceTask(this, 1), TAG, android.os.SystemClock.uptimeMillis() + LISTEN_TIMEOUT_MS)
            VoiceState.ERROR ->
                mainHandler.postAtTime(HaVoiceServiceTask(this, 3), TAG, android.os.SystemClock.uptimeMillis() + ERROR_DISPLAY_MS)
            else -> Unit
        }
        // The detector stops on leaving IDLE and resumes through the task posted once back in
        // IDLE.
        if (old == VoiceState.IDLE && newState != VoiceState.IDLE) wakeWordDetector?.stop()
        Log.d(TAG, "State $old -> $newState")
        onStateChanged?.invoke(newState, text)
        // Posted rather than called, so state listeners run before the detector restarts.
        if (newState == VoiceState.IDLE) mainHandler.post(HaVoiceServiceTask(this, 8))
    }

    private fun fail(message: String) {
        mainHandler.post {
            // Only the first failure of an interaction is reported; later ones, e.g. onClosed
            // after onFailure, find ERROR or IDLE.
            if (state == VoiceState.IDLE || state == VoiceState.ERROR) return@post
            endConnection()
            setState(VoiceState.ERROR, message)
            onError?.invoke(message)
        }
    }

    private fun finishInteraction() {
        endConnection()
        if (state != VoiceState.IDLE) setState(VoiceState.IDLE, null)
    }

    private fun endConnection() {
        streaming = false
        webSocket?.close(1000, null)
        webSocket = null
        // HA's TTS player is only touched when it is in use, which also keeps the lazy player
        // uncreated with local TTS.
        if (!useLocalTts) ttsPlayer.stop()
    }

    fun shutdown() {
        enabled = false
        // Drops every pending task, timeouts included.
        mainHandler.removeCallbacksAndMessages(null)
        streaming = false
        // cancel() drops the socket at once, without a close handshake.
        webSocket?.cancel()
        webSocket = null
        if (!useLocalTts) ttsPlayer.stop()
        // Set directly, so no state callback runs and the detector is not resumed.
        state = VoiceState.IDLE
        Log.i(TAG, "Voice service shut down")
    }
}
