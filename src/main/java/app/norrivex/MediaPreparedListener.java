package app.norrivex;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Listener for when MediaPlayer finishes loading media.
 * Starts playback immediately when preparation completes.
 */
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    /**
     * Called once asynchronous preparation finishes; start is valid only after preparation, which
     * is why it waits until then.
     */
    @Override
    public final void onPrepared(MediaPlayer player) {
        Log.i("NorriVexMgr", "MediaPlayer prepared, starting playback");
        player.start();
    }
}
