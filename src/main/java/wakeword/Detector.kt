package wakeword

import android.content.Context
import android.util.Log
import audio.Classifier
import sampling.AudioSource
import standin.WakeWordEngine
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Wake-word detector: scores the latest window of the shared buffer with the keyword model every
 * HOP_MS and reports a detection when the score reaches THRESHOLD.
 */
class Detector(private val context: Context) {

    companion object {
        private const val TAG = "WakeWordDetector"
        const val THRESHOLD = 0.8f
        const val HOP_MS = 100L
        /** After a detection the same wake word is not reported again for this long. */
        const val COOLDOWN_MS = 2000L
    }

    var onWakeWordDetected: ((Float, Long) -> Any?)? = null
    var onWakeWordError: ((String) -> Unit)? = null

    val listening = AtomicBoolean(false)

    private var audioBuffer: Classifier? = null
    private var sampleCollector: AudioSource? = null
    private var model: WakeWordEngine? = null
    private var thread: Thread? = null

    fun setAudioBuffer(buffer: Classifier) {
        audioBuffer = buffer
    }

    fun setSampleCollector(collector: AudioSource) {
        sampleCollector = collector
    }

    /** Loads the model; false (and onWakeWordError) when it can't run. */
    fun initialize(): Boolean {
        if (audioBuffer == null) {
            onWakeWordError?.invoke("No audio buffer attached")
            return false
        }
        model = WakeWordEngine(Classifier.SAMPLE_RATE)
        return true
    }

    fun start() {
        val buffer = audioBuffer ?: return
        val engine = model ?: return
        if (!listening.compareAndSet(false, true)) return
        thread = Thread({ detectLoop(buffer, engine) }, "wake-word").apply { isDaemon = true; start() }
        Log.d(TAG, "Listening for the wake word")
    }

    private fun detectLoop(buffer: Classifier, engine: WakeWordEngine) {
        // Only audio heard after start counts, so a wake word from before a pause is not
        // reported again.
        val startedAt = buffer.position
        var lastDetection = 0L
        while (listening.get()) {
            try {
                Thread.sleep(HOP_MS)
            } catch (_: InterruptedException) {
                break
            }
            val window = buffer.latest(minOf(engine.windowSamples().toLong(), buffer.position - startedAt).toInt())
            val score = engine.score(window, window.size)
            val now = System.currentTimeMillis()
            if (score >= THRESHOLD && now - lastDetection >= COOLDOWN_MS && listening.get()) {
                lastDetection = now
                sampleCollector?.onWakeWordDetected(score, now)
                onWakeWordDetected?.invoke(score, now)
            }
        }
    }

    fun stop() {
        listening.set(false)
        thread?.interrupt()
        thread = null
    }

    fun release() {
        stop()
        model = null
    }
}
