package audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reads the microphone (one AudioRecord, 16 kHz mono 16-bit) on its own thread into the shared
 * buffer.
 */
class AudioCaptureService(
    private val context: Context,
    private val buffer: SharedAudioBuffer,
) {
    companion object {
        private const val TAG = "AudioCaptureService"
        private const val CHUNK_SAMPLES = 1600 // 100 ms
    }

    var onCaptureStarted: (() -> Unit)? = null
    var onCaptureError: ((String) -> Unit)? = null

    val isCapturing = AtomicBoolean(false)
    /**
     * One thread, so two capture loops never run at the same time.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun start() {
        // compareAndSet makes a second start while already capturing a no-op.
        if (!isCapturing.compareAndSet(false, true)) return
        executor.execute { captureLoop() }
    }

    @SuppressLint("MissingPermission")
    private fun captureLoop() {
        var record: AudioRecord? = null
        try {
            val minSize = AudioRecord.getMinBufferSize(
                SharedAudioBuffer.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
            )
            // At least 6400 bytes: CHUNK_SAMPLES times 4 bytes is two 100 ms chunks of 16-bit
            // audio.
            record = AudioRecord(
                MediaRecorder.AudioSource.MIC, SharedAudioBuffer.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, maxOf(minSize, CHUNK_SAMPLES * 4)
            )
            if (record.state != AudioRecord.STATE_INITIALIZED) {
                isCapturing.set(false)
                onCaptureError?.invoke("Microphone could not be opened")
                return
            }
            record.startRecording()
            Log.d(TAG, "Capturing at ${SharedAudioBuffer.SAMPLE_RATE} Hz")
            // Runs on the executor thread, not the caller of start().
            onCaptureStarted?.invoke()
            val chunk = ShortArray(CHUNK_SAMPLES)
            // stop() only clears the flag; the loop ends after the read in progress, up to about
            // 100 ms later.
            while (isCapturing.get()) {
                val n = record.read(chunk, 0, chunk.size)
                if (n < 0) {
                    onCaptureError?.invoke("Microphone read failed ($n)")
                    break
                }
                buffer.write(chunk, n)
            }
        } catch (e: Exception) {
            onCaptureError?.invoke(e.message ?: e.toString())
        } finally {
            // Cleared on every exit path, errors included, so start() can run again.
            isCapturing.set(false)
            try {
                // stop() throws if recording never started; ignored so release() still runs.
                record?.stop()
            } catch (_: IllegalStateException) {
            }
            record?.release()
        }
    }

    fun stop() {
        isCapturing.set(false)
    }

    fun release() {
        stop()
        executor.shutdown()
    }
}
