package microphone

import android.media.AudioRecord
import encoding.AudioChunk

/** Stands in for RootEncoder's MicrophoneManager: TaskRunner type 2 reads it while isRecording. */
interface MicrophoneReader {
    /**
     * Checked before each read; false ends the read loop.
     */
    val isRecording: Boolean
    val audioRecord: AudioRecord
    val buffer: ByteArray
    val listener: Listener

    fun interface Listener {
        fun onChunk(chunk: AudioChunk)
    }
}
