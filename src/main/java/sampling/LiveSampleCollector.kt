package sampling

import audio.SharedAudioBuffer
import org.json.JSONObject
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors

/**
 * Collects wake-word samples for training: on a detection it takes the audio around the wake
 * word from the shared buffer and hands it on as a WAV file with its metadata.
 */
class LiveSampleCollector(private val buffer: SharedAudioBuffer) {

    companion object {
        const val PRE_ROLL_MS = 1500
        const val POST_ROLL_MS = 500

        /** A mono 16-bit PCM WAV file of [pcm]. */
        fun wavBytes(pcm: ShortArray, sampleRate: Int): ByteArray {
            // A 44-byte header followed by 2 bytes per sample. The RIFF size is the file length
            // minus 8, so 36 plus the data bytes.
            val b = ByteBuffer.allocate(44 + pcm.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            b.put("RIFF".toByteArray()).putInt(36 + pcm.size * 2).put("WAVE".toByteArray())
            b.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(sampleRate)
                .putInt(sampleRate * 2).putShort(2).putShort(16)
            b.put("data".toByteArray()).putInt(pcm.size * 2)
            pcm.forEach { b.putShort(it) }
            return b.array()
        }
    }

    @Volatile
    var enabled = false
    var onSampleReady: ((ByteArray, String) -> Any?)? = null

    val executor = Executors.newSingleThreadExecutor { Thread(it, "sample-collector").apply { isDaemon = true } }
    @Volatile
    private var collected = 0

    /** Called by the detector on a wake word; does nothing unless collection is enabled. */
    fun onWakeWordDetected(confidence: Float, timestamp: Long) {
        if (!enabled) return
        // Position is read on the caller's thread at detection, before the post-roll wait, so the
        // clip stays anchored to that moment.
        val detectedAt = buffer.position
        executor.execute {
            // Wait for the audio just after the detection to reach the buffer.
            Thread.sleep(POST_ROLL_MS.toLong())
            // Starts PRE_ROLL_MS before detection. The array holds PRE_ROLL_MS + POST_ROLL_MS,
            // which is 2000 ms of samples.
            val from = detectedAt - SharedAudioBuffer.SAMPLE_RATE * PRE_ROLL_MS / 1000
            val pcm = ShortArray(SharedAudioBuffer.SAMPLE_RATE * (PRE_ROLL_MS + POST_ROLL_MS) / 1000)
            // Only the n samples read go into the WAV and its durationMs.
            val n = buffer.read(from, pcm)
            val metadata = JSONObject()
                .put("confidence", confidence.toDouble())
                .put("timestamp", timestamp)
                .put("sampleRate", SharedAudioBuffer.SAMPLE_RATE)
                .put("durationMs", n * 1000L / SharedAudioBuffer.SAMPLE_RATE)
                .toString()
            // Counted even when onSampleReady is null.
            collected++
            onSampleReady?.invoke(wavBytes(pcm.copyOf(n), SharedAudioBuffer.SAMPLE_RATE), metadata)
        }
    }

    /** For the page: whether collection is on and how many samples were handed on. */
    fun getStats(): String = JSONObject().put("enabled", enabled).put("samplesCollected", collected).toString()

    fun release() {
        enabled = false
        // shutdownNow interrupts a pending post-roll sleep, so a sample in progress is dropped.
        executor.shutdownNow()
    }
}
