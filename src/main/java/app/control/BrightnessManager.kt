package app.control

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log

/**
 * Screen brightness: reads and writes the system brightness (WRITE_SETTINGS) and follows
 * external changes.
 */
class BrightnessManager(@JvmField val activity: Activity) {

    companion object {
        private const val TAG = "BrightnessManager"
    }

    @JvmField val context: Context = activity
    val contentResolver: ContentResolver get() = context.contentResolver

    // Runs after the window brightness was applied (BrightnessTask)
    @JvmField var onComplete: (() -> Unit)? = null

    // Told the new brightness (percent) when it changes outside the app
    var listener: ((Int) -> Unit)? = null
    @JvmField var lastBrightness = -1
    var observer: ContentObserver? = null

    /** System brightness in percent (0-100). */
    fun getCurrentBrightness(): Int {
        return try {
            // The system value is 0-255; for example, 128 gives 50.2, which rounds to 50 percent.
            Math.round(Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS) * 100f / 255).coerceIn(0, 100)
        } catch (e: Exception) {
            Log.w(TAG, "🔆 Could not read brightness: ${e.message}")
            // A missing or unreadable setting reads as 50 percent.
            50
        }
    }

    /** System brightness as a level 0-10. */
    fun getLevel(): Int = Math.round(getCurrentBrightness() / 10f).coerceIn(0, 10)

    /** Sets the system brightness to a level 0-10 (manual mode); needs WRITE_SETTINGS. */
    fun setBrightnessLevel(level: Int) {
        // Integer math truncates: level 5 gives 1275 / 10 = 127, and level 10 gives 255.
        val value = level.coerceIn(0, 10) * 255 / 10
        try {
            // Manual mode goes first; in automatic mode the system keeps changing the level this
            // writes.
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
            // Without WRITE_SETTINGS this throws SecurityException, which is caught and only
            // logged.
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, value)
            // This reads back the stored value in percent (level 5 gives 127/255, which is 50). It
            // keeps the app's own change from counting as an outside one.
            lastBrightness = getCurrentBrightness()
            Log.i(TAG, "🔆 Brightness level $level -> $value/255")
        } catch (e: Exception) {
            Log.e(TAG, "🔆 setBrightnessLevel($level) error: ${e.message}")
        }
    }

    /** Follows brightness changes made outside the app; SettingsObserver reports them to [listener]. */
    fun startObserving() {
        // A second call registers nothing; there is at most one observer.
        if (observer != null) return
        lastBrightness = getCurrentBrightness()
        // The main-looper handler makes the observer's callbacks run on the main thread.
        val brightnessObserver = SettingsObserver(this, Handler(Looper.getMainLooper()), 0)
        // Descendants are off, so only the brightness URI itself triggers the observer.
        contentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, brightnessObserver)
        observer = brightnessObserver
        Log.d(TAG, "🔆 Observing brightness changes")
    }

    /** Opens the system screen that grants WRITE_SETTINGS to this app. */
    fun requestWritePermission() {
        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.packageName))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
