package app.wakeword

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import org.json.JSONObject
import sampling.LiveSampleCollector

/**
 * Records one wake word sample for the page: RECORD_SECONDS of microphone audio as a WAV file,
 * counting the seconds down through [onProgress]; [onComplete] gets (success, wav, metadata, error).
 */
class WakeWordSampleRecorder {

    companion object {
        const val SAMPLE_RATE = 16000
        const val RECORD_SECONDS = 2
    }

    var onProgress: ((Int) -> Any?)? = null
    var onComplete: ((Boolean, ByteArray?, String?, String?) -> Any?)? = null

    /**
     * Returns at once; both callbacks run on the new recording thread, not the caller's.
     */
    fun recordSample() {
        Thread({ record() }, "wake-word-sample").start()
    }

    @SuppressLint("MissingPermission")
    private fun record() {
        var record: AudioRecord? = null
        try {
            // The buffer is at least SAMPLE_RATE bytes: 16000 bytes is 8000 16-bit samples, half a
            // second.
            record = AudioRecord(
                MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                maxOf(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE)
            )
            if (record.state != AudioRecord.STATE_INITIALIZED) {
                onComplete?.invoke(false, null, null, "Microphone could not be opened")
                return
            }
            record.startRecording()
            Log.d("WakeWordSampleRecorder", "Recording a ${RECORD_SECONDS}s wake word sample")
            // 2 s at 16 kHz: 32000 samples.
            val pcm = ShortArray(SAMPLE_RATE * RECORD_SECONDS)
            var pos = 0
            while (pos < pcm.size) {
                if (pos % SAMPLE_RATE == 0) onProgress?.invoke(RECORD_SECONDS - pos / SAMPLE_RATE)
                // Each read stops at the next second boundary, so pos lands on exactly 0 and
                // 16000, and onProgress gets 2, then 1.
                val n = record.read(pcm, pos, SAMPLE_RATE - pos % SAMPLE_RATE)
                if (n < 0) {
                    onComplete?.invoke(false, null, null, "Microphone read failed ($n)")
                    return
                }
                pos += n
            }
            val metadata = JSONObject()
                .put("timestamp", System.currentTimeMillis())
                .put("sampleRate", SAMPLE_RATE)
                .put("durationMs", RECORD_SECONDS * 1000)
                .toString()
            onComplete?.invoke(true, LiveSampleCollector.wavBytes(pcm, SAMPLE_RATE), metadata, null)
        } catch (e: Exception) {
            onComplete?.invoke(false, null, null, e.message ?: e.toString())
        } finally {
            try {
                // stop() throws if recording never started; that is ignored so release() still
                // runs.
                record?.stop()
            } catch (_: IllegalStateException) {
            }
            record?.release()
        }
    }
}
