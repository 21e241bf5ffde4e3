package recording

import android.os.Handler
import android.os.Looper
import audio.SharedAudioBuffer
import speech.DeepgramConnectionManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Records from the shared audio buffer and streams it to Deepgram (SwitchRunnable kind 22 runs a
 * session on [worker]); the app.audio callbacks assemble the transcript and report on [handler].
 */
class AudioRecordingManager(@JvmField val deepgram: DeepgramConnectionManager) {

    companion object {
        /** Commands that end a recording as soon as they are heard. */
        val ONE_WORD_COMMANDS = setOf("stop", "cancel", "pause", "resume", "next", "previous")
    }

    @JvmField
    val handler = Handler(Looper.getMainLooper())
    /**
     * A single thread, so sessions run one after another and never overlap.
     */
    val worker: ExecutorService = Executors.newSingleThreadExecutor()
    var sharedBuffer: SharedAudioBuffer? = null
    /** Where in the shared buffer the next session starts. */
    var bufferPosition = 0L

    /**
     * Volatile, so a stop set on one thread is seen by the worker.
     */
    @Volatile
    @JvmField
    var isRecording = false

    // One session's transcript state, reset when a session starts.
    @Volatile
    var hasTranscript = false
    @Volatile
    var finalSeen = false
    @Volatile
    var lastFinalTime = 0L
    var lastPartial = ""
    var steadyCount = 0
    var steadySince = 0L
    var sessionStartTime = 0L

    @JvmField
    var onRecordingStarted: (() -> Unit)? = null
    @JvmField
    var onRecordingStopped: (() -> Unit)? = null
    @JvmField
    var onRecordingAborted: (() -> Unit)? = null
    @JvmField
    var onError: ((String) -> Unit)? = null
    @JvmField
    var onAudioLevel: ((Float) -> Unit)? = null
    var onAudioData: ((ByteArray) -> Unit)? = null
    var onResult: ((String) -> Unit)? = null
    var onComplete: (() -> Unit)? = null

    /**
     * Example: "Pause\n" matches, but "pause now" does not.
     */
    fun isOneWordCommand(text: String): Boolean = text.trim().lowercase() in ONE_WORD_COMMANDS
}
