package app.control

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import com.qualario.Dashie.MainActivity

/**
 * Media volume as a level 0-10 (the page's and the sidebar's scale) or a percentage, mute, and the
 * observer that reports volume changes made outside the app.
 */
class VolumeManager(val activity: MainActivity) {
    @JvmField val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** The percentage last reported, so only real changes reach the listener. */
    @JvmField var lastVolume = -1

    /** Gets (percentage, muted) when the volume changes outside the app. */
    @JvmField var volumeChangeListener: ((Int, Boolean) -> Unit)? = null

    private var observer: SettingsObserver? = null

    fun getLevel(): Int {
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // For example, step 7 of max 15 gives 4.67, which rounds to level 5. A max of 0 gives
        // level 0 rather than a division by zero.
        return if (max > 0) Math.round(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10.0f / max) else 0
    }

    fun currentVolume(): Int {
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Integer division truncates: 7 of 15 gives 700 / 15 = 46 percent.
        return if (max > 0) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max else 0
    }

    fun isMuted(): Boolean = audioManager.isStreamMute(AudioManager.STREAM_MUSIC)

    /** Sets the media volume to [level] (0-10). */
    fun setVolume(level: Int) {
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Out-of-range levels are clamped, though the log shows the raw level. For example, level
        // 5 of max 15 gives 7.5, which rounds to step 8.
        val step = Math.round(max * level.coerceIn(0, 10) / 10.0f)
        // Flags 0 mean no system volume UI and no sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, step, 0)
        Log.i(TAG, "🔊 Volume set to level $level (step $step/$max)")
    }

    fun unmute() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
        Log.i(TAG, "🔊 Audio unmuted")
    }

    /** Volume changes show up as changes of the system settings. */
    fun startObserving() {
        if (observer != null) return
        lastVolume = currentVolume()
        val volumeObserver = SettingsObserver(this, Handler(Looper.getMainLooper()), 1)
        // Volume has no URI of its own here, so every System setting change, descendants included,
        // triggers the observer. Comparing against lastVolume filters these.
        activity.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver)
        observer = volumeObserver
    }

    fun stopObserving() {
        // Safe to call when not observing; it unregisters only a registered observer.
        observer?.let { activity.contentResolver.unregisterContentObserver(it) }
        observer = null
    }

    companion object {
        private const val TAG = "VolumeManager"
    }
}
