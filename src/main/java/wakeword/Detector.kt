package wakeword

import android.content.Context
import android.util.Log
import app.media.codec.TaskRunner
import audio.SharedAudioBuffer
import sampling.LiveSampleCollector
import standin.WakeWordEngine
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Wake-word detector: scores the latest window of the shared buffer with the keyword model every
 * HOP_MS and reports a detection (with the buffer position it was heard at) when the score
 * reaches [threshold].
 */
class Detector(private val context: Context) {

    companion object {
        private const val TAG = "WakeWordDetector"
        /** The detection threshold, shared by every detector; the page may change it. */
        @JvmField
        var threshold = 0.8f
        const val HOP_MS = 100L
        /** After a detection the same wake word is not reported again for this long. */
        const val COOLDOWN_MS = 2000L
        /** A heartbeat (latest score and threshold) goes out every this many hops. */
        const val HEARTBEAT_HOPS = 10
    }

    var onWakeWordDetected: ((Float, Long) -> Any?)? = null
    var onWakeWordError: ((String) -> Any?)? = null
    var onHeartbeat: ((Float, Float) -> Unit)? = null

    val listening = AtomicBoolean(false)

    var buffer: SharedAudioBuffer? = null
        private set
    private var sampleCollector: LiveSampleCollector? = null
    private var model: WakeWordEngine? = null
    private var thread: Thread? = null
    private var startedAt = 0L
    private var lastDetection = 0L
    private var hops = 0

    fun setAudioBuffer(buffer: SharedAudioBuffer) {
        this.buffer = buffer
    }

    fun setSampleCollector(collector: LiveSampleCollector) {
        sampleCollector = collector
    }

    /** Loads the model; false (and onWakeWordError) when it can't run. */
    fun initialize(): Boolean {
        // setAudioBuffer must come first; without a buffer no model is loaded.
        if (buffer == null) {
            onWakeWordError?.invoke("No audio buffer attached")
            return false
        }
        model = WakeWordEngine(SharedAudioBuffer.SAMPLE_RATE)
        return true
    }

    fun start() {
        val buffer = buffer ?: return
        if (model == null) return
        // compareAndSet makes a second start a no-op while already listening.
        if (!listening.compareAndSet(false, true)) return
        // Only audio heard after start counts, so a wake word from before a pause is not
        // reported again.
        startedAt = buffer.position
        hops = 0
        // TaskRunner kind 0 is the detection loop: it scores the latest second every HOP_MS.
        thread = Thread(TaskRunner(0, this), "wake-word").apply { isDaemon = true; start() }
        Log.d(TAG, "Listening for the wake word")
    }

    /** Scores the newest model window of [window] (audio from before start left out). */
    fun process(window: ShortArray) {
        val engine = model ?: return
        val position = buffer?.position ?: 0L
        // n is the smallest of the model window, the samples heard since start and the window
        // given. For example, window 16000, model 8000 and 4000 heard gives n = 4000.
        val n = minOf(engine.windowSamples().toLong(), position - startedAt, window.size.toLong()).toInt()
        val score = engine.score(window.copyOfRange(window.size - n, window.size), n)
        // Counted on every call, so with HEARTBEAT_HOPS 10 and HOP_MS 100 a heartbeat goes out
        // about once a second.
        if (++hops % HEARTBEAT_HOPS == 0) onHeartbeat?.invoke(score, threshold)
        val now = System.currentTimeMillis()
        // listening is checked last, so a window scored after stop is not reported.
        if (score >= threshold && now - lastDetection >= COOLDOWN_MS && listening.get()) {
            lastDetection = now
            // The collector gets wall-clock time, while the callback gets the buffer position.
            sampleCollector?.onWakeWordDetected(score, now)
            onWakeWordDetected?.invoke(score, position)
        }
    }

    fun stop() {
        listening.set(false)
        // stop does not wait for the thread to end.
        thread?.interrupt()
        thread = null
    }

    fun release() {
        stop()
        // With model cleared, start returns at once until initialize runs again.
        model = null
    }
}
