package com.qualario.Dashie.halite

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.util.Log
import java.util.Locale

/**
 * Holds the app's local TextToSpeech engine: starts it, retries a start that fails or never
 * answers, then tries the fallback engine.
 */
class TtsManager(private val context: Context) {

    companion object {
        private const val TAG = "TtsManager"
        const val MAX_ATTEMPTS = 3
        const val INIT_TIMEOUT_MS = 5000L
        const val RETRY_DELAY_MS = 1000L
        const val FALLBACK_ENGINE = "com.google.android.tts"

        /** The default onReady. */
        @JvmStatic
        fun initCallback(): Any = Unit

        @JvmStatic
        fun handleInitAttempt(manager: TtsManager, attempt: Int) {
            // The attempt is recorded before the engine is created, so results and timeouts from
            // older attempts are ignored.
            manager.attempt = attempt
            Log.d(TAG, "TTS init attempt $attempt")
            manager.tts = TextToSpeech(manager.context, TtsInitListener(manager, attempt, 0))
            manager.handler.postDelayed(TtsActionRunnable(manager, attempt, 2), INIT_TIMEOUT_MS)
        }

        @JvmStatic
        fun handleInitRetry(manager: TtsManager, attempt: Int) {
            // Attempts 1 to 3 use the default engine. The fourth goes to FALLBACK_ENGINE without
            // an init timeout.
            if (attempt <= MAX_ATTEMPTS) {
                handleInitAttempt(manager, attempt)
            } else {
                Log.w(TAG, "Default TTS engine failed, trying $FALLBACK_ENGINE")
                manager.attempt = attempt
                manager.tts = TextToSpeech(manager.context, TtsInitListener(manager, attempt, 1), FALLBACK_ENGINE)
            }
        }

        @JvmStatic
        fun handleInitTimeout(manager: TtsManager, attempt: Int) {
            // Only the attempt still running times out; a later one has its own timer.
            if (manager.isReady || manager.attempt != attempt) return
            Log.w(TAG, "TTS init attempt $attempt timed out")
            manager.retry(attempt)
        }

        @JvmStatic
        fun onEngineInit(manager: TtsManager, attempt: Int, status: Int) {
            // The result is moved to the main looper, so attempt and isReady are only read and
            // changed there.
            manager.handler.post(TtsManagerRunnable(manager, attempt, status, 0))
        }

        @JvmStatic
        fun onFallbackEngineInit(manager: TtsManager, attempt: Int, status: Int) {
            manager.handler.post(TtsManagerRunnable(manager, attempt, status, 1))
        }

        /** The default engine's init result, on the main thread. */
        @JvmStatic
        fun handleEngineInitResult(manager: TtsManager, attempt: Int, status: Int) {
            if (manager.attempt != attempt || manager.isReady) return
            if (status == TextToSpeech.SUCCESS) manager.ready() else manager.retry(attempt)
        }

        /** The fallback engine's init result, on the main thread. */
        @JvmStatic
        fun handleFallbackEngineInitResult(manager: TtsManager, attempt: Int, status: Int) {
            if (manager.attempt != attempt || manager.isReady) return
            if (status == TextToSpeech.SUCCESS) {
                manager.ready()
            } else {
                Log.e(TAG, "No TTS engine could be started")
                // This is the last try: the engine is released and tts stays null with isReady
                // false.
                manager.tts?.shutdown()
                manager.tts = null
            }
        }
    }

    var tts: TextToSpeech? = null
        private set
    var isReady = false
        private set
    var onReady: () -> Any = ::initCallback

    private val handler = Handler(Looper.getMainLooper())
    private var attempt = 0

    fun initialize() {
        handler.post(TtsActionRunnable(this, 1, 0))
    }

    private fun retry(attempt: Int) {
        // The failed engine is released before the next attempt starts 1 s later.
        tts?.shutdown()
        tts = null
        handler.postDelayed(TtsActionRunnable(this, attempt + 1, 1), RETRY_DELAY_MS)
    }

    private fun ready() {
        isReady = true
        tts?.language = Locale.getDefault()
        Log.i(TAG, "TTS ready (attempt $attempt)")
        onReady()
    }

    fun shutdown() {
        // This also drops pending init timeouts and retries, so none restart the engine
        // afterwards.
        handler.removeCallbacksAndMessages(null)
        tts?.stop()
        tts?.shutdown()
        tts = null
        isReady = false
    }
}
