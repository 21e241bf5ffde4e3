package speech

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.functions.CapturingFunction
import capture.StreamingClient
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Holds the Deepgram stream the recorder sends to. Its callbacks run through CallbackRunnable on
 * the main thread: [onConnectionError] is the error callback [connect] is given.
 */
class DeepgramConnectionManager {

    var connection: StreamingClient? = null
    @Volatile
    var isConnected = false
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    val mainHandler = Handler(Looper.getMainLooper())

    var onSpeech: ((String) -> Unit)? = null
    var onConnectionError: ((String?) -> Unit)? = null
    var onReady: (() -> Unit)? = null
    var onCancel: ((String) -> Unit)? = null

    /** Opens a new stream (closing the last one); [onError] hears of its failure. */
    fun connect(onError: (String) -> Unit) {
        Log.d("DeepgramConnectionMgr", "Connecting to Deepgram")
        // Wrapped so that a null message still reaches onError as a non-null string.
        onConnectionError = { onError(it ?: "Deepgram connection error") }
        // The old stream is closed on the executor, off the caller's thread, while the new one is
        // set at once.
        connection?.let { old -> executor.execute { old.close() } }
        connection = StreamingClient().also { it.onError = CapturingFunction(6, this) }
        // Set as soon as the client is made, before any result from the stream.
        isConnected = true
    }
}
