package speech

import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import com.qualario.Dashie.MainActivity

/**
 * Speech to text with Android's SpeechRecognizer; the recognizer is made on first use.
 */
class SpeechRecognitionManager(private val activity: MainActivity) : RecognitionListener {

    var recognizer: SpeechRecognizer? = null
    var isListening = false

    var onResult: ((String) -> Unit)? = null
    var onPartial: ((String) -> Unit)? = null
    var onError: ((String) -> Unit)? = null

    fun startListening() {
        // The recognizer is made on the first call and reused afterwards. This listener is
        // attached once, when it is made.
        val sr = recognizer ?: SpeechRecognizer.createSpeechRecognizer(activity).also {
            it.setRecognitionListener(this)
            recognizer = it
        }
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        Log.d("SpeechRecognitionMgr", "Start listening")
        // Cleared only by onResults or onError. stopListening leaves it set until one of those
        // arrives.
        isListening = true
        sr.startListening(intent)
    }

    fun stopListening() {
        recognizer?.stopListening()
    }

    override fun onResults(results: Bundle?) {
        isListening = false
        // Only the first candidate is used.
        val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
        Log.d("SpeechRecognitionMgr", "Result: $text")
        // A missing or empty result is reported through onError, so each result reaches exactly
        // one of the two callbacks.
        if (text.isNullOrEmpty()) onError?.invoke("No speech recognized") else onResult?.invoke(text)
    }

    override fun onPartialResults(partialResults: Bundle?) {
        // Empty partials are passed on too; only a missing list or first entry is skipped.
        partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
            ?.let { onPartial?.invoke(it) }
    }

    override fun onError(error: Int) {
        isListening = false
        Log.e("SpeechRecognitionMgr", "Speech recognition error: $error")
        onError?.invoke("Speech recognition error: $error")
    }

    /**
     * The remaining listener events are ignored.
     */
    override fun onReadyForSpeech(params: Bundle?) {}
    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {}
    override fun onBufferReceived(buffer: ByteArray?) {}
    override fun onEndOfSpeech() {}
    override fun onEvent(eventType: Int, params: Bundle?) {}
}
