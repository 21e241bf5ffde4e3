package app.bridge

import android.util.Log
import androidx.core.content.edit
import app.settings.AppPreferences

/** Turns the diagnostic toasts on (1) or off (0). */
class DiagnosticToastsTask(private val enabled: Int) : Runnable {
    override fun run() {
        // Any value other than 1 turns toasts off; nothing is written while preferences are null.
        AppPreferences.preferences?.edit { putBoolean("toasts_enabled", enabled == 1) }
        Log.i("DashieJSBridge", "Diagnostic toasts " + if (enabled == 1) "enabled" else "disabled")
    }
}
