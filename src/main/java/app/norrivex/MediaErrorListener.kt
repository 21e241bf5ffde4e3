/*
 * Handles MediaPlayer errors for two callers picked by kind. Kind 0 logs the failing URL, releases
 * the player and clears the manager's stored player. Any other kind passes the source, the target
 * player and the error codes to HaTtsPlayer.onPlayerError.
 */
package app.norrivex

import android.media.MediaPlayer
import android.util.Log
import com.qualario.Dashie.halite.voice.HaTtsPlayer

class MediaErrorListener(
    val source: Any?,
    val kind: Int,
    val target: Any?
) : MediaPlayer.OnErrorListener {
    override fun onError(
        mp: MediaPlayer,
        what: Int,
        extra: Int
    ): Boolean {
        when (kind) {
            0 -> {
                val url = source as String
                val manager = target as NorriVexManager
                Log.e(
                    "NorriVexMgr",
                    "MediaPlayer error playing: $url (what=$what, extra=$extra)"
                )
                mp.release()
                // The identity check stops an error on an older player from clearing a newer one
                // already stored in the manager.
                if (manager.mediaPlayer == mp) {
                    manager.mediaPlayer = null
                }
                return true
            }
            else -> return HaTtsPlayer.onPlayerError(
                source as HaTtsPlayer,
                target as MediaPlayer,
                mp,
                what,
                extra
            )
        }
    }
}
