package app.control

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log

/**
 * Keeps Wi-Fi at full performance while the dashboard runs (the performance setting "Wi-Fi lock").
 */
class WifiLockManager(context: Context) {
    /**
     * The lock is reference-counted by default: each acquire needs its own release.
     */
    private val lock = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
        .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Dashie:wifi")

    val isHeld: Boolean
        get() = lock.isHeld

    fun updateState(enabled: Boolean) {
        // The isHeld checks keep the count at one. A second acquire would need two releases, and
        // releasing an unheld lock throws.
        if (enabled && !lock.isHeld) lock.acquire() else if (!enabled && lock.isHeld) lock.release()
        Log.i("WifiLockManager", "📶 Wi-Fi lock held = ${lock.isHeld}")
    }
}
