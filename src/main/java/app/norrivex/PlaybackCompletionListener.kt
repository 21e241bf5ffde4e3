/*
 * Releases a MediaPlayer once playback completes and clears the manager's stored player only if it
 * still refers to that same player.
 */
package app.norrivex

import android.media.MediaPlayer
import android.util.Log

class PlaybackCompletionListener(
    val manager: NorriVexManager
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        Log.d("NorriVexMgr", "Playback completed")
        mp.release()
        if (manager.mediaPlayer == mp) {
            manager.mediaPlayer = null
        }
    }
}
