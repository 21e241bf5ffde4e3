package com.qualario.Dashie.halite.sidebar.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import app.resources2.LayoutIds
import app.resources2.ViewIds
import com.qualario.Dashie.halite.DialogDismissListener
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.PerformanceCheckedChangeListener
import com.qualario.Dashie.halite.PerformanceDialogClickListener
import com.qualario.Dashie.halite.PerformanceSwitchClickListener

/**
 * The performance settings dialog: Wi-Fi lock, connection keep-alive ping, touch priority,
 * reload of a stale dashboard and the battery optimization exemption.
 */
class PerformanceDialogs(private val activity: Activity, private val prefs: HalitePreferences) {
    var onWifiLockChanged: ((Boolean) -> Unit)? = null
    var onWebsocketPingChanged: ((Boolean) -> Unit)? = null
    var onAutoReloadChanged: ((Int) -> Unit)? = null
    var onDismissed: (() -> Unit)? = null
    private var reloadValue: TextView? = null

    /** One line for the sidebar row. */
    val statusSummary: String
        get() = "Reload after ${reloadLabel(prefs.autoReloadStaleMinutes)}" +
            (if (prefs.wifiLockEnabled) " · Wi-Fi lock" else "") +
            (if (prefs.websocketPingEnabled) " · keep-alive" else "")

    /**
     * Queried on each use rather than cached, because the exemption can be changed in system
     * settings while the app runs.
     */
    private fun isBatteryExempt(): Boolean =
        (activity.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(activity.packageName)

    fun showPerformanceDialog() {
        val view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_performance, null)
        val dialog = AlertDialog.Builder(activity).setView(view).create()
        listOf(
            Triple(ViewIds.rowWifiLock, ViewIds.switchWifiLock, prefs.wifiLockEnabled),
            Triple(ViewIds.rowWebsocketPing, ViewIds.switchWebsocketPing, prefs.websocketPingEnabled),
            Triple(ViewIds.rowPrioritizeTouch, ViewIds.switchPrioritizeTouch, prefs.interactionPriorityEnabled)
        ).forEachIndexed { i, (rowId, switchId, on) ->
            val switch = view.findViewById<Switch>(switchId)
            // Set before the listener is attached, so showing the stored value neither writes the
            // preference back nor fires a change callback.
            switch.isChecked = on
            // The index is the position in the list above; reordering the list changes which
            // preference and callback a switch drives.
            switch.setOnCheckedChangeListener(PerformanceCheckedChangeListener(this, i))
            // Tapping anywhere on the row toggles the switch, and toggling goes through the same
            // checked-change listener as a direct tap.
            view.findViewById<View>(rowId).setOnClickListener(PerformanceSwitchClickListener(switch, i))
        }
        val reloadValue = view.findViewById<TextView>(ViewIds.textAutoReloadValue)
        reloadValue.text = reloadLabel(prefs.autoReloadStaleMinutes)
        // Kept so the minutes picker can update the shown value after the picker closes.
        this.reloadValue = reloadValue
        view.findViewById<View>(ViewIds.rowAutoReload).setOnClickListener { v -> onPerformanceTextClick(this, reloadValue, v) }
        val battery = view.findViewById<Switch>(ViewIds.switchBatteryExemption)
        battery.isChecked = isBatteryExempt()
        // The switch only mirrors the system's exemption state, so taps go to the row, which asks
        // first.
        battery.isClickable = false
        val batteryRow = view.findViewById<LinearLayout>(ViewIds.rowBatteryOptimization)
        batteryRow.setOnClickListener { v -> onBatteryRowClick(battery, this, batteryRow, v) }
        view.findViewById<Button>(ViewIds.buttonClose).setOnClickListener(PerformanceDialogClickListener(this, dialog))
        dialog.setOnDismissListener(DialogDismissListener(2, this))
        dialog.show()
    }

    private fun toast(message: String) = Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()

    companion object {
        private const val TAG = "PerformanceDialogs"

        /** Minutes offered for the stale-dashboard reload (0 = off). */
        private val RELOAD_MINUTES = intArrayOf(0, 1, 3, 5, 10, 15, 30)

        // 0 shows as "Off"; any other value as minutes, e.g. 5 gives "5 min".
        private fun reloadLabel(minutes: Int) = if (minutes == 0) "Off" else "$minutes min"

        @JvmStatic
        fun onPerformanceViewClick(dialogs: PerformanceDialogs, view: View) = dialogs.showPerformanceDialog()

        @JvmStatic
        fun toggleFirstSwitch(switch: Switch, view: View) = switch.toggle()

        @JvmStatic
        fun toggleSecondSwitch(switch: Switch, view: View) = switch.toggle()

        @JvmStatic
        fun toggleThirdSwitch(switch: Switch, view: View) = switch.toggle()

        @JvmStatic
        fun onWifiLockChecked(dialogs: PerformanceDialogs, button: CompoundButton, checked: Boolean) {
            dialogs.prefs.wifiLockEnabled = checked
            Log.i(TAG, "⚡ Wi-Fi lock = $checked")
            dialogs.onWifiLockChanged?.invoke(checked)
        }

        @JvmStatic
        fun onKeepAlivePingChecked(dialogs: PerformanceDialogs, button: CompoundButton, checked: Boolean) {
            dialogs.prefs.websocketPingEnabled = checked
            Log.i(TAG, "⚡ Keep-alive ping = $checked")
            dialogs.onWebsocketPingChanged?.invoke(checked)
        }

        @JvmStatic
        fun onTouchPriorityChecked(dialogs: PerformanceDialogs, button: CompoundButton, checked: Boolean) {
            dialogs.prefs.interactionPriorityEnabled = checked
            Log.i(TAG, "⚡ Interaction priority = $checked")
        }

        /** The reload row: pick the minutes. */
        @JvmStatic
        fun onPerformanceTextClick(dialogs: PerformanceDialogs, value: TextView, view: View) {
            // Built from RELOAD_MINUTES in the same order, so the picker's `which` indexes both
            // arrays alike.
            val labels = RELOAD_MINUTES.map { reloadLabel(it) }.toTypedArray()
            AlertDialog.Builder(dialogs.activity)
                .setTitle("Reload when sensor states are stale")
                .setItems(labels) { dialog, which -> onPerformanceItemClicked(dialogs, labels[which], dialog, which) }
                .show()
        }

        @JvmStatic
        fun onPerformanceItemClicked(dialogs: PerformanceDialogs, label: String, dialog: DialogInterface, which: Int) {
            // `which` is the tapped row of the picker, 0 until RELOAD_MINUTES.size, e.g. 4 picks
            // 10 minutes.
            val minutes = RELOAD_MINUTES[which]
            dialogs.prefs.autoReloadStaleMinutes = minutes
            dialogs.reloadValue?.text = label
            Log.i(TAG, "⚡ Auto-reload stale = $label")
            dialogs.onAutoReloadChanged?.invoke(minutes)
            // Only the picker closes; the performance dialog stays open with its value updated.
            dialog.dismiss()
        }

        // The same two bodies under the names the forwarders' other kinds call them by
        @JvmStatic
        fun onTextClick(dialogs: PerformanceDialogs, value: TextView, view: View) = onPerformanceTextClick(dialogs, value, view)

        @JvmStatic
        fun onItemSelected(dialogs: PerformanceDialogs, label: String, dialog: DialogInterface, which: Int) =
            onPerformanceItemClicked(dialogs, label, dialog, which)

        /** The battery row: ask before opening the system's exemption request. */
        @JvmStatic
        fun onBatteryRowClick(battery: Switch, dialogs: PerformanceDialogs, row: LinearLayout, view: View) {
            // No confirmation or system request when the app is already exempt.
            if (dialogs.isBatteryExempt()) {
                dialogs.toast("Battery optimization is already off for Dashie")
                return
            }
            val confirm = LayoutInflater.from(dialogs.activity).inflate(LayoutIds.dialog_confirm, null)
            confirm.findViewById<TextView>(ViewIds.dialogTitle).text = "Battery optimization"
            confirm.findViewById<TextView>(ViewIds.dialogMessage).text =
                "Let Dashie keep running in the background? Android asks to confirm."
            val dialog = AlertDialog.Builder(dialogs.activity).setView(confirm).create()
            dialog.show()
            confirm.findViewById<Button>(ViewIds.buttonPositive).setOnClickListener(PerformanceDialogClickListener(dialog, dialogs))
            confirm.findViewById<Button>(ViewIds.buttonNegative).setOnClickListener(DialogButtonClickListener(dialog, 7))
        }

        @JvmStatic
        fun onBatteryConfirmClick(dialog: AlertDialog, dialogs: PerformanceDialogs, view: View) {
            dialog.dismiss()
            requestBatteryExemption(dialogs)
        }

        /** Opens the system's request to exempt the app from battery optimization. */
        @JvmStatic
        fun requestBatteryExemption(dialogs: PerformanceDialogs): Any {
            // The package URI limits the system's request to this app.
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + dialogs.activity.packageName))
            try {
                dialogs.activity.startActivity(intent)
            } catch (e: Exception) {
                Log.e(TAG, "Battery optimization request failed: ${e.message}")
            }
            // Returns Unit typed as Any so it can serve as a value-returning callback.
            return Unit
        }

        @JvmStatic
        fun onConfirmClick(dialog: AlertDialog, action: () -> Any?, view: View) {
            dialog.dismiss()
            action()
        }

        @JvmStatic
        fun onPerformanceCloseClick(dialog: AlertDialog, dialogs: PerformanceDialogs, view: View) = dialog.dismiss()

        @JvmStatic
        fun onFirstPerformanceDialogClick(dialog: AlertDialog, view: View) = dialog.dismiss()

        @JvmStatic
        fun onSecondPerformanceDialogClick(dialog: AlertDialog, view: View) = dialog.dismiss()

        @JvmStatic
        fun onDialogDismissed(dialogs: PerformanceDialogs, dialog: DialogInterface) {
            dialogs.onDismissed?.invoke()
        }
    }
}
