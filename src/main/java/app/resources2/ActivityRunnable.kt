/*
 * Runs one of two UI updates on a MainActivity. Codes 0, 1 and 2 reapply immersive mode with the
 * given lock flag, and every other code updates the sidebar's kiosk lock UI and logs the new
 * state.
 */
package app.resources2

import logging.AppLog
import com.qualario.Dashie.MainActivity

class ActivityRunnable(
    val action: Int,
    val activity: MainActivity,
    val locked: Boolean
) : Runnable {
    override fun run() {
        when (action) {
            0, 1, 2 -> {
                activity.immersiveModeController.applyImmersiveMode(true, locked)
            }
            else -> {
                activity.sidebarController?.updateKioskLockUI(locked)
                AppLog.logFlag("Kiosk lock state changed via API: locked=", activity.logTag, locked)
            }
        }
    }
}
