package app.settings

import android.content.Context
import android.content.SharedPreferences

/** The app's diagnostics settings ("toasts_enabled") and the context its toasts show in; set by MainActivity, null before. */
object AppPreferences {
    @JvmField
    var preferences: SharedPreferences? = null

    @JvmField
    var context: Context? = null
}
