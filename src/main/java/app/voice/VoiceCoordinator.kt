/*
 * Builds and wires the app's voice pipeline. One microphone capture service fills a
 * SharedAudioBuffer, and both the wake word manager and the recording manager read from it. Every
 * sub-manager callback passes through a VoiceEventRouter or WakeWordRouter instance to the public
 * on* callbacks. startListening uses either Android's recognizer or a Deepgram stream recorded
 * from the shared buffer. After a wake word is detected, WakeWordRouter either starts an automatic
 * streaming recording or restarts detection later through mainHandler. shutdown tears everything
 * down and nulls the nullable managers, so any later call that reaches them through a safe call
 * does nothing.
 */
package app.voice

import device.DeviceInfoHelper

import android.Manifest
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.util.Log
import androidx.core.content.ContextCompat

import com.qualario.Dashie.MainActivity

import app.audio.RecorderStateTask
import app.audio.RecordingConfig
import app.audio.RecordingMode
import app.audio.SilenceDetector
import app.dispatch.SwitchRunnable
import audio.AudioCaptureService
import audio.SharedAudioBuffer
import capture.StreamingClient

import recording.AudioRecordingManager

import session.VoiceSession

import speech.DeepgramConnectionManager
import speech.SpeechRecognitionManager

import tts.TextToSpeechManager

import wakeword.AutoRecordConfig
import app.wakeword.WakeWordManager

import java.util.concurrent.Executors

/**
 * Owns the voice sub-managers (text to speech, speech recognition, wake word,
 * recording, audio capture and the Deepgram connection) and the callbacks
 * exposed to the rest of the app.
 */
class VoiceCoordinator(private val activity: MainActivity) {

    /**
     * Stays non-null after shutdown, which only clears its engine and its ready flag, so a later
     * speak call reports "TTS not ready".
     */
    val tts = TextToSpeechManager(activity)
    private val speechRecognition = SpeechRecognitionManager(activity)
    /**
     * The routers read its isRunning flag to decide whether to schedule a restart. Once shutdown
     * sets it to null, starting and stopping detection do nothing.
     */
    @JvmField
    var wakeWordManager: WakeWordManager? = null
    /**
     * Connected on each streamed listen and on each wake word detection. shutdown closes it and
     * shuts down its executor.
     */
    val deepgramConnection = DeepgramConnectionManager()

    // Shared buffer worker
    var audioRecordingManager: AudioRecordingManager? = null

    var streamingClient: StreamingClient? = null

    var audioCaptureService: AudioCaptureService? = null

    var session: VoiceSession? = null

    /** Local silence detection is off (Deepgram's VAD ends utterances), so this stays null. */
    var silenceDetector: SilenceDetector? = null

    /**
     * Main-looper handler that the routers use to post delayed restarts of wake word detection.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Read on each wake word detection. isEnabled chooses between an automatic streaming recording
     * and a plain restart of detection, and maxDurationSeconds caps the recording.
     */
    var autoRecordConfig: AutoRecordConfig = AutoRecordConfig.DEFAULT
    /** Whether listening streams to Deepgram rather than using Android's speech recognizer. */
    var streamingSttEnabled = true
    private var isReady: Boolean = true
    private var deviceInfo: String? = null

    // Audio metrics callback
    var onAudioData: ((ByteArray) -> Unit)? = null
    var onAudioLevel: ((Float) -> Unit)? = null
    var onWavSample: ((ByteArray, String) -> Unit)? = null

    // Callbacks set by the app
    var onWakeWord: ((Float) -> Unit)? = null
    var onWakeHeartbeat: ((Float, Float) -> Unit)? = null
    var onTtsError: ((String) -> Unit)? = null
    var onTtsStart: (() -> Unit)? = null
    var onTtsComplete: (() -> Unit)? = null
    var onResult: ((String) -> Unit)? = null
    var onPartial: ((String) -> Unit)? = null
    var onError: ((String) -> Unit)? = null
    var onAudioError: ((String) -> Unit)? = null

    /**
     * Order matters here. The buffer is created first so that capture, recorder and wake word
     * manager share one instance, and all callbacks are attached before
     * wakeWordManager.initialize(buffer) runs.
     */
    init {
        Log.e("VoiceCoordinator", "========================================")
        Log.e("VoiceCoordinator",
            "\uD83C\uDFA4 VoiceAssistantCoordinator v6.0.0-SHARED-BUFFER")
        Log.e("VoiceCoordinator", "========================================")

        // The device description is only logged, and any exception is caught so it cannot stop the
        // wiring below.
        try {
            deviceInfo = DeviceInfoHelper.describe(activity)
            Log.d("VoiceCoordinator", "========== DEVICE INFO ==========")
            Log.d("VoiceCoordinator", deviceInfo!!)
            Log.d("VoiceCoordinator", "=================================")
        } catch (e: Exception) {
            Log.e("VoiceCoordinator", "Error logging device info", e)
        }

        Log.i("VoiceCoordinator",
            "\u2139\uFE0F Using Deepgram cloud VAD for silence detection (WebRTC VAD disabled)")

        // Each router index selects one branch. Index 9 falls through to the TTS error branch, and
        // 3, 4 and 8 forward the recognizer's result, error and partial text.
        tts.onError = VoiceEventRouter(this, 9)
        tts.onStart = { onTtsStart?.invoke() }
        tts.onDone = { onTtsComplete?.invoke() }
        speechRecognition.onResult = VoiceEventRouter(this, 3)
        speechRecognition.onError = VoiceEventRouter(this, 4)
        speechRecognition.onPartial = VoiceEventRouter(this, 8)

        // One microphone reader fills the shared buffer that the wake word detector, the live
        // sample collector and the recorder read.
        val buffer = SharedAudioBuffer()
        audioCaptureService = AudioCaptureService(activity, buffer).apply {
            // Index 0 logs the capture error and then forwards it to onAudioError.
            onCaptureError = VoiceEventRouter(this@VoiceCoordinator, 0)
        }
        audioRecordingManager = AudioRecordingManager(deepgramConnection).apply {
            sharedBuffer = buffer
            // Indices 1 and 2 forward audio data and level. Indices 6 and 7 forward the
            // recording's result or error and then schedule a wake word restart.
            onAudioData = VoiceEventRouter(this@VoiceCoordinator, 1)
            onAudioLevel = VoiceEventRouter(this@VoiceCoordinator, 2)
            onResult = VoiceEventRouter(this@VoiceCoordinator, 6)
            onError = VoiceEventRouter(this@VoiceCoordinator, 7)
        }
        wakeWordManager = WakeWordManager(activity, mainHandler).apply {
            // WakeWordRouter index 0 handles a detection, 1 the heartbeat and 2 a WAV sample.
            // VoiceEventRouter index 5 sends wake word errors to onAudioError.
            onWakeWordDetected = WakeWordRouter(this@VoiceCoordinator, 0)
            onHeartbeat = WakeWordRouter(this@VoiceCoordinator, 1)
            onWavSample = WakeWordRouter(this@VoiceCoordinator, 2)
            onError = VoiceEventRouter(this@VoiceCoordinator, 5)
            initialize(buffer)
        }
    }

    /**
     * If the engine is not ready, nothing is spoken; the failure goes to tts.onError instead. init
     * set that to router 9, so the message ends up at onTtsError.
     */
    fun speak(text: String, rate: Float = 1.0f, pitch: Float = 1.0f) {
        val utteranceId = "dashie_tts_${System.currentTimeMillis()}"
        if (!tts.isReady) {
            Log.w("TextToSpeechManager", "TTS not initialized, cannot speak")
            tts.onError?.invoke("TTS not ready")
            return
        }
        tts.textToSpeech?.let { engine ->
            engine.setSpeechRate(rate)
            engine.setPitch(pitch)
            Log.d("TextToSpeechManager",
                "Speaking: '$text' (rate=$rate, pitch=$pitch)")
            // QUEUE_FLUSH drops whatever is still queued or speaking. The utterance id is the
            // current time in milliseconds, so two calls within the same millisecond share an id.
            engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
        }
    }

    fun stopSpeaking() {
        tts.textToSpeech?.stop()
    }

    /**
     * Listens for one utterance, at most [config]'s length: streamed from the shared buffer to
     * Deepgram when its speech to text streams, else through Android's speech recognizer. The text
     * comes back through onResult.
     */
    fun startListening(config: RecordingConfig = RecordingConfig(RecordingMode.MANUAL, 10, 1.0f, false, streamingSttEnabled)) {
        // The default config reads streamingSttEnabled at each call. When useStreamingSTT is
        // false, the Android recognizer is used and its output arrives through routers 3, 4 and 8.
        if (!config.useStreamingSTT) {
            speechRecognition.startListening()
            return
        }
        // Returns silently when there is no recorder or buffer, for example after shutdown, or
        // when a recording is already running.
        val recorder = audioRecordingManager ?: return
        val buffer = recorder.sharedBuffer ?: return
        if (recorder.isRecording) return
        // What is heard from now on is streamed.
        recorder.bufferPosition = buffer.position
        // Capture is started only if idle, because the recorder reads from the buffer that capture
        // fills.
        audioCaptureService?.let { svc ->
            if (!svc.isCapturing.get()) svc.start()
        }
        // Router 4 sends connection errors straight to onError, and no wake word restart follows.
        deepgramConnection.connect(VoiceEventRouter(this, 4))
        // Set before the tasks are queued, so a second call returns at the isRecording check
        // instead of starting a parallel recording.
        recorder.isRecording = true
        // The state task goes to the recorder's handler and the config to its worker. The wake
        // word auto-record path queues the same pair.
        recorder.handler.post(RecorderStateTask(recorder, 0))
        recorder.worker.execute(SwitchRunnable(recorder, 22, config))
    }

    /**
     * Covers both listening paths. On the streaming path, the recorder is only told to stop by
     * isRecording turning false.
     */
    fun stopListening() {
        speechRecognition.stopListening()
        audioRecordingManager?.isRecording = false
    }

    /**
     * Shuts down the executors and clears the nullable managers, and nothing in this class
     * recreates them, so the coordinator is not reusable afterwards.
     */
    fun shutdown() {
        Log.d("VoiceCoordinator", "Shutting down coordinator")

        Log.d("TextToSpeechManager", "Shutting down TTS")
        // stop ends any utterance in progress before the engine shuts down, and isReady false
        // makes later speak calls fail at once.
        tts.textToSpeech?.stop()
        tts.textToSpeech?.shutdown()
        tts.textToSpeech = null
        tts.isReady = false

        Log.d("SpeechRecognitionMgr", "Shutting down speech recognition")
        speechRecognition.recognizer?.destroy()
        speechRecognition.recognizer = null
        speechRecognition.isListening = false

        wakeWordManager?.let { mgr ->
            Log.d("WakeWordManager", "========================================")
            Log.d("WakeWordManager", "Shutting down WakeWordManager (Edge Impulse)")
            Log.d("WakeWordManager", "========================================")
            // Detection is stopped first; then the sample collector's executor is shut down and
            // the detector released.
            mgr.stop()
            mgr.liveSampleCollector?.let { collector ->
                Log.d("LiveSampleCollector", "Shutting down LiveSampleCollector")
                collector.executor.shutdown()
            }
            mgr.liveSampleCollector = null
            mgr.detector?.release()
            mgr.detector = null
            mgr.audioSource = null
        }
        wakeWordManager = null

        audioRecordingManager?.let { mgr ->
            Log.d("AudioRecordingManager", "Shutting down AudioRecordingManager")
            // Only clears the flag and then drops the recorder without waiting for it.
            if (mgr.isRecording) {
                Log.d("AudioRecordingManager", "Stopping recording early")
                mgr.isRecording = false
            }
        }
        audioRecordingManager = null

        audioCaptureService?.let { svc ->
            val capturing = svc.isCapturing
            // Clearing isCapturing is how capture is told to stop; the service's executor is shut
            // down afterwards whether or not capture was running.
            if (capturing.get()) {
                Log.d("AudioCaptureService", "Stopping audio capture")
                capturing.set(false)
            }
            svc.executor.shutdown()
        }
        audioCaptureService = null
        streamingClient = null

        Log.d("DeepgramConnectionMgr", "Shutting down Deepgram connection manager")
        // The connection is closed and cleared before the executor serving it is shut down.
        deepgramConnection.connection?.close()
        deepgramConnection.connection = null
        deepgramConnection.isConnected = false
        deepgramConnection.executor.shutdown()

        executor.shutdown()
    }

    /**
     * Starts audio capture if it is not already running, then activates the
     * Edge Impulse wake word detector.
     */
    fun startWakeWordDetection() {
        // Capture starts first because the detector reads from the shared buffer that capture
        // fills.
        audioCaptureService?.let { svc ->
            if (!svc.isCapturing.get()) {
                svc.start()
            }
        }
        wakeWordManager?.let { mgr ->
            Log.d("WakeWordManager", "========================================")
            Log.d("WakeWordManager", "\uD83D\uDD0D Starting Edge Impulse wake word detection...")
            Log.d("WakeWordManager", "========================================")
            // Three checks run in order, and each stops the start: microphone permission, then a
            // detector present, then not already running. The first two report through onError,
            // and the third only logs.
            if (ContextCompat.checkSelfPermission(mgr.activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
                Log.e("WakeWordManager", "Microphone permissions not granted")
                mgr.onError?.invoke("Microphone permissions not granted. Please enable in your device's settings for Homeboard.")
                return@let
            }
            val detector = mgr.detector
            if (detector == null) {
                Log.e("WakeWordManager", "Edge Impulse detector not initialized")
                mgr.onError?.invoke("Edge Impulse detector not initialized")
                return@let
            }
            if (mgr.isRunning) {
                Log.d("WakeWordManager", "Wake word detection already active")
                return@let
            }
            // isRunning is set before detector.start(). Routers 6 and 7 check this flag and skip
            // their restart when it is true.
            mgr.isRunning = true
            detector.start()
            Log.d("WakeWordManager",
                "\u2713 Edge Impulse detector is now active (using " +
                    (if (mgr.audioSource != null) "SharedAudioBuffer" else "internal AudioRecord") + ")")
            Log.d("WakeWordManager", "========================================")
        }
    }

    /**
     * Delegates to the manager, and does nothing after shutdown.
     */
    fun stopWakeWordDetection() {
        wakeWordManager?.stop()
    }
}
