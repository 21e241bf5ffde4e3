package app.settings

import android.content.SharedPreferences

/** The app's diagnostics settings ("toasts_enabled"); set by MainActivity, null before. */
object AppPreferences {
    @JvmField
    var preferences: SharedPreferences? = null
}
