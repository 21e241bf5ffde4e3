package prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * The Home Assistant values the page keeps (tokens, base URL, device name, hide sidebar/tabs), in
 * HalitePreferences' file under its keys, so the bridge and the kiosk API read one value.
 */
class HaPrefs(context: Context) {
    /**
     * Uses the same file name as HalitePreferences, so both read one value.
     */
    val prefs: SharedPreferences = context.getSharedPreferences("dashie_lite_prefs", Context.MODE_PRIVATE)

    fun saveTokens(accessToken: String, refreshToken: String, baseUrl: String) {
        // One edit changes the tokens, URL and timestamp together; by default edit applies
        // asynchronously.
        prefs.edit {
            putString("ha_access_token", accessToken)
            putString("ha_refresh_token", refreshToken)
            putString("ha_base_url", baseUrl)
            // Wall-clock milliseconds, so changing the device clock shifts it.
            putLong("ha_token_timestamp", System.currentTimeMillis())
        }
    }
}
