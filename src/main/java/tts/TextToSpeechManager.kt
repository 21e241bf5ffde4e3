package tts

import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.util.Log
import app.speech.SpeechCallbackRunnable
import app.speech.TtsProgressListener
import com.qualario.Dashie.MainActivity
import java.util.Locale

/**
 * Holds the voice coordinator's TextToSpeech engine. Its events reach the callbacks on [handler]
 * through SpeechCallbackRunnable.
 */
class TextToSpeechManager(activity: MainActivity) {

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    var textToSpeech: TextToSpeech? = null
    var isReady = false

    @JvmField
    var onError: ((String) -> Unit)? = null
    @JvmField
    var onReady: (() -> Unit)? = null
    @JvmField
    var onStart: (() -> Unit)? = null
    @JvmField
    var onDone: (() -> Unit)? = null

    init {
        // If onInit ran before textToSpeech is assigned, engine would be null and initialization
        // would be reported as failed.
        textToSpeech = TextToSpeech(activity) { status -> onInit(status) }
    }

    private fun onInit(status: Int) {
        val engine = textToSpeech
        if (status != TextToSpeech.SUCCESS || engine == null) {
            Log.e("TextToSpeechManager", "TTS initialization failed: $status")
            // Kind 2 reports init failure, 0 an unsupported language and 1 ready. All three are
            // posted to the main-thread handler.
            handler.post(SpeechCallbackRunnable(this, 2))
            return
        }
        val result = engine.setLanguage(Locale.US)
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.e("TextToSpeechManager", "Language not supported")
            handler.post(SpeechCallbackRunnable(this, 0))
            return
        }
        // The listener is attached before isReady is set, so progress events are wired once the
        // engine counts as ready.
        engine.setOnUtteranceProgressListener(TtsProgressListener(this))
        isReady = true
        Log.d("TextToSpeechManager", "TTS ready")
        handler.post(SpeechCallbackRunnable(this, 1))
    }
}
