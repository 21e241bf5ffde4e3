package com.qualario.Dashie.halite.sidebar

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import app.resources2.LayoutIds
import app.resources2.ViewIds
import com.qualario.Dashie.halite.HalitePreferences

/**
 * Brightness dialogs of the settings sidebar: the WRITE_SETTINGS permission prompt and the
 * auto-brightness settings (range and curve).
 */
class BrightnessUI(
    private val activity: Activity,
    private val halitePrefs: HalitePreferences
) {
    companion object {
        private const val TAG = "BrightnessUI"

        /**
         * Dismisses before the action runs, so the dialog is gone by the time onGrant acts.
         */
        @JvmStatic
        fun onConfirmClick(dialog: AlertDialog, action: () -> Any?, view: View?) {
            dialog.dismiss()
            action()
        }

        @JvmStatic
        fun dismissMotionWakeDialog(dialog: AlertDialog, view: View?) = dialog.dismiss()

        @JvmStatic
        fun dismissTimeoutPicker(dialog: AlertDialog, view: View?) = dialog.dismiss()
    }

    private fun dialogOf(view: View): AlertDialog {
        val dialog = AlertDialog.Builder(activity).setView(view).setCancelable(true).create()
        // A transparent window lets the inflated layout's own background show as the dialog.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    fun showBrightnessPermissionDialog(onGrant: () -> Any?) {
        val view = activity.layoutInflater.inflate(LayoutIds.dialog_confirm, null)
        view.findViewById<TextView>(ViewIds.dialogTitle).text = "Permission Required"
        view.findViewById<TextView>(ViewIds.dialogMessage).text =
            "To control screen brightness, allow this app to modify system settings."
        val dialog = dialogOf(view)
        view.findViewById<Button>(ViewIds.buttonPositive).apply {
            text = "Open Settings"
            setOnClickListener { onConfirmClick(dialog, onGrant, it) }
        }
        // Declining only closes the dialog; onGrant does not run.
        view.findViewById<Button>(ViewIds.buttonNegative).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun showAutoBrightnessSettingsDialog(callbacks: SettingsCallbacks) {
        val view = activity.layoutInflater.inflate(LayoutIds.dialog_auto_brightness_settings, null)
        val minBar = view.findViewById<SeekBar>(ViewIds.seekBarBrightnessMin)
        val maxBar = view.findViewById<SeekBar>(ViewIds.seekBarBrightnessMax)
        val minText = view.findViewById<TextView>(ViewIds.textBrightnessMinValue)
        val maxText = view.findViewById<TextView>(ViewIds.textBrightnessMaxValue)
        val curveGroup = view.findViewById<RadioGroup>(ViewIds.radioGroupResponseCurve)

        // SeekBar clamps progress to its range, so a stored value outside it shows clamped.
        minBar.progress = halitePrefs.autoBrightnessMin
        maxBar.progress = halitePrefs.autoBrightnessMax
        minText.text = "${minBar.progress}%"
        maxText.text = "${maxBar.progress}%"
        // One listener serves both bars: any bar other than minBar updates the max label.
        val labels = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                (if (seekBar === minBar) minText else maxText).text = "$progress%"
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        }
        minBar.setOnSeekBarChangeListener(labels)
        maxBar.setOnSeekBarChangeListener(labels)
        // An unknown stored curve checks the linear option.
        curveGroup.check(
            when (halitePrefs.autoBrightnessCurve) {
                HalitePreferences.BRIGHTNESS_CURVE_GENTLE -> ViewIds.radioGentle
                HalitePreferences.BRIGHTNESS_CURVE_AGGRESSIVE -> ViewIds.radioAggressive
                else -> ViewIds.radioLinear
            }
        )

        val dialog = dialogOf(view)
        view.findViewById<Button>(ViewIds.buttonSave).setOnClickListener {
            val min = minBar.progress
            val max = maxBar.progress
            // With no option checked (-1), the curve saved is linear.
            val curve = when (curveGroup.checkedRadioButtonId) {
                ViewIds.radioGentle -> HalitePreferences.BRIGHTNESS_CURVE_GENTLE
                ViewIds.radioAggressive -> HalitePreferences.BRIGHTNESS_CURVE_AGGRESSIVE
                else -> HalitePreferences.BRIGHTNESS_CURVE_LINEAR
            }
            halitePrefs.autoBrightnessMin = min
            halitePrefs.autoBrightnessMax = max
            halitePrefs.autoBrightnessCurve = curve
            // The enabled flag is passed on unchanged; this dialog only edits the range and curve.
            callbacks.onAutoBrightnessChanged(halitePrefs.autoBrightnessEnabled, min, max, curve)
            Log.i(TAG, "🔆 Auto brightness range $min-$max%, curve $curve")
            dialog.dismiss()
        }
        // Cancel leaves the stored values untouched.
        view.findViewById<Button>(ViewIds.buttonCancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
