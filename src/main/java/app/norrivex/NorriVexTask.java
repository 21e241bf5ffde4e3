/*
 * Performs one string-argument kiosk action per instance, selected by kind. Kind 0 replaces the
 * manager's media player with one that plays the argument as a URI, and kind 2 stores the argument
 * as the lock PIN. Every other kind loads the argument in the manager's WebView and records it as
 * haUrl. Playback is asynchronous: the player prepares in the background and MediaPreparedListener
 * starts it, while completion and error are handled by listeners that hold the manager.
 */
package app.norrivex;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import kotlin.jvm.functions.Function0;

import com.qualario.Dashie.halite.HalitePreferences;

import logging.AppLog;

/**
 * Runs a kiosk command that takes a string argument: playing a sound,
 * loading a URL or setting the lock PIN.
 */
public final class NorriVexTask implements Runnable {
    public final NorriVexManager manager;
    public final int kind;

    public NorriVexTask(int kind, NorriVexManager manager, String argument) {
        this.kind = kind;
        this.manager = manager;
        this.argument = argument;
    }

    /**
     * The argument is a media URI for kind 0, the PIN for kind 2 and a page URL otherwise. Kind 2
     * reads its length, so it must be non-null there.
     */
    public final String argument;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                MediaPlayer player = null;
                try {
                    MediaPlayer previous = manager.mediaPlayer;
                    // The previous player is stopped and released first. Errors here are only
                    // logged, so the new sound still starts.
                    if (previous != null) {
                        try {
                            if (previous.isPlaying()) {
                                previous.stop();
                            }
                            previous.release();
                        } catch (Exception e) {
                            Log.w("NorriVexMgr", "Error stopping previous player: " + e.getMessage());
                        }
                    }
                    // The field is cleared before the new player is built, so if setup throws the
                    // manager holds no player.
                    manager.mediaPlayer = null;
                    player = new MediaPlayer();
                    player.setAudioAttributes(
                            new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .build()
                    );
                    player.setDataSource(manager.activity, Uri.parse(argument));
                    player.setOnPreparedListener(new MediaPreparedListener());
                    player.setOnCompletionListener(new PlaybackCompletionListener(manager));
                    player.setOnErrorListener(new MediaErrorListener(argument, 0, manager));
                    // prepareAsync returns immediately. Playback begins once MediaPreparedListener
                    // receives onPrepared.
                    player.prepareAsync();
                    // The player is stored only after every setup step has succeeded.
                    manager.mediaPlayer = player;
                    Log.i("NorriVexMgr", "Playing sound: " + argument);
                } catch (Exception e) {
                    // A player whose setup failed was never stored, so it is released here.
                    if (player != null) {
                        player.release();
                    }
                    AppLog.error("Failed to play sound: ", e.getMessage(), "NorriVexMgr", e);
                }
            }
            case 1 -> {
                manager.webView.loadUrl(argument);
                // NorriVexAccessor's default branch returns this last loaded URL.
                manager.haUrl = argument;
            }
            case 2 -> {
                HalitePreferences prefs = manager.halitePrefs;
                prefs.setLockPin(argument);
                // The stored length is the PIN's own.
                prefs.setLockPinLength(argument.length());
                Log.i("NorriVexMgr", "PIN set via API");
                // The same callback runs after the PIN is cleared in NorriVexCommand.
                Function0<?> callback = manager.onPinChanged;
                if (callback != null) {
                    callback.invoke();
                }
            }
            default -> {
                manager.webView.loadUrl(argument);
                manager.haUrl = argument;
            }
        }
    }
}
