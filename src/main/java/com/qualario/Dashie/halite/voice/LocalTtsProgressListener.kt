package com.qualario.Dashie.halite.voice

import android.app.Activity
import android.content.Context
import android.speech.tts.UtteranceProgressListener
import android.util.Log

/**
 * HaliteVoiceController.speakWithLocalTts's completion listener: however the utterance ends, the
 * voice service is told on the UI thread, so its state machine goes on.
 */
class LocalTtsProgressListener(
    private val controller: HaliteVoiceController,
    private val context: Context,
) : UtteranceProgressListener() {

    /**
     * All three handlers end the same way, so a finished utterance and a failed one both let the
     * voice service move on. Nothing happens while haVoiceService is null.
     */
    companion object {
        private const val TAG = "HaliteVoice"

        @JvmStatic
        fun handleDeprecatedError(controller: HaliteVoiceController) {
            controller.haVoiceService?.onLocalTtsComplete()
        }

        @JvmStatic
        fun handleUtteranceDone(controller: HaliteVoiceController) {
            controller.haVoiceService?.onLocalTtsComplete()
        }

        @JvmStatic
        fun handleUtteranceError(controller: HaliteVoiceController) {
            controller.haVoiceService?.onLocalTtsComplete()
        }
    }

    /**
     * Only logged. The voice service is told only when the utterance ends.
     */
    override fun onStart(utteranceId: String?) {
        Log.i(TAG, "🔊 TTS onStart: $utteranceId")
    }

    /**
     * If context is not an Activity, nothing is posted and the voice service is never told the
     * utterance ended.
     */
    override fun onDone(utteranceId: String?) {
        Log.i(TAG, "🔊 TTS onDone: $utteranceId")
        // Notify on the UI thread
        (context as? Activity)?.runOnUiThread(HaliteVoiceAction(controller, 2))
    }

    @Deprecated("Deprecated in Java")
    override fun onError(utteranceId: String?) {
        Log.e(TAG, "🔊 TTS onError (deprecated): $utteranceId")
        (context as? Activity)?.runOnUiThread(HaliteVoiceAction(controller, 1))
    }

    /**
     * Runs on newer platforms instead of the one-argument onError, so both overloads must notify.
     */
    override fun onError(utteranceId: String?, errorCode: Int) {
        Log.e(TAG, "🔊 TTS onError: $utteranceId, code=$errorCode")
        (context as? Activity)?.runOnUiThread(HaliteVoiceAction(controller, 3))
    }
}
