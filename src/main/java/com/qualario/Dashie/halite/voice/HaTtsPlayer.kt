package com.qualario.Dashie.halite.voice

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import app.norrivex.MediaErrorListener

/**
 * Plays the answer audio Home Assistant's TTS made (the pipeline's tts-end URL).
 */
class HaTtsPlayer(private val context: Context) {

    companion object {
        private const val TAG = "HaTtsPlayer"

        @JvmStatic
        fun onPlayerError(player: HaTtsPlayer, target: MediaPlayer, mp: MediaPlayer, what: Int, extra: Int): Boolean {
            Log.e(TAG, "Playback error (what=$what, extra=$extra)")
            mp.release()
            // Cleared only if this player is still the current one; a later play() may already
            // have replaced it.
            if (player.mediaPlayer == target) player.mediaPlayer = null
            player.onError?.invoke("Playback error ($what, $extra)")
            // True marks the error as handled, so MediaPlayer does not also call the completion
            // listener.
            return true
        }
    }

    var onStart: (() -> Any?)? = null
    var onComplete: (() -> Any?)? = null
    var onError: ((String) -> Any?)? = null

    private var mediaPlayer: MediaPlayer? = null

    fun play(url: String) {
        // Only one answer plays at a time; a new one cuts off the previous one.
        stop()
        val mp = MediaPlayer()
        mediaPlayer = mp
        try {
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            mp.setDataSource(url)
            // prepareAsync returns at once, so playback starts only once preparation is done.
            mp.setOnPreparedListener {
                it.start()
                onStart?.invoke()
            }
            mp.setOnCompletionListener {
                it.release()
                if (mediaPlayer == it) mediaPlayer = null
                onComplete?.invoke()
            }
            mp.setOnErrorListener(MediaErrorListener(this, 1, mp))
            mp.prepareAsync()
        } catch (e: Exception) {
            // setDataSource or the setup can throw; the player is released and the error reported
            // instead.
            mp.release()
            mediaPlayer = null
            onError?.invoke(e.message ?: e.toString())
        }
    }

    /**
     * True from play() on, including while still preparing, until completion, error or stop().
     */
    fun isPlaying(): Boolean = mediaPlayer != null

    fun stop() {
        // After release the listeners no longer fire, so stop() reports neither completion nor
        // error.
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
