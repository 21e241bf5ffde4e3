package com.qualario.Dashie.halite

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import app.resources2.LayoutIds
import app.resources2.ViewIds
import com.qualario.Dashie.halite.sidebar.BrightnessUI
import com.qualario.Dashie.halite.sidebar.DialogPickers
import com.qualario.Dashie.halite.sidebar.SettingsCallbacks
import com.qualario.Dashie.halite.sidebar.SettingsWiring
import com.qualario.Dashie.halite.sidebar.VoiceLicenseUI

/**
 * The settings sidebar of a screen: collapsible sections, the rows SettingsWiring binds, and the
 * dialogs, pickers and labels those rows use.
 */
class SidebarSettingsHelper(
    private val activity: Activity,
    private val halitePrefs: HalitePreferences
) {
    companion object {
        private const val TAG = "SidebarSettingsHelper"

        // Default callbacks (DefaultCallback kinds 4 and 5) and buttons that only close their dialog
        @JvmStatic
        fun openCallback(): Any = Unit

        @JvmStatic
        fun closeCallback(): Any = Unit

        @JvmStatic
        fun dismissScreensaverDialog(dialog: AlertDialog, view: View?) = dialog.dismiss()

        @JvmStatic
        fun dismissCameraPermissionDialog(dialog: AlertDialog, view: View?) = dialog.dismiss()

        // Sections: header, content, chevron
        private val SECTIONS = listOf(
            Triple(ViewIds.sectionGeneralHeader, ViewIds.sectionGeneralContent, ViewIds.sectionGeneralChevron),
            Triple(ViewIds.sectionHaHeader, ViewIds.sectionHaContent, ViewIds.sectionHaChevron),
            Triple(ViewIds.sectionScreenHeader, ViewIds.sectionScreenContent, ViewIds.sectionScreenChevron),
            Triple(ViewIds.sectionVoiceHeader, ViewIds.sectionVoiceContent, ViewIds.sectionVoiceChevron),
            Triple(ViewIds.sectionAudioHeader, ViewIds.sectionAudioContent, ViewIds.sectionAudioChevron),
            Triple(ViewIds.sectionCameraHeader, ViewIds.sectionCameraContent, ViewIds.sectionCameraChevron),
            Triple(ViewIds.sectionBetaHeader, ViewIds.sectionBetaContent, ViewIds.sectionBetaChevron)
        )

        // Consent "Enable" buttons: kind 0 sample collection, kind 1 dashboard telemetry
        @JvmStatic
        fun onSampleCollectionConsentClick(switchView: Switch, helper: SidebarSettingsHelper, action: () -> Any?, dialog: AlertDialog, view: View?) {
            // The dialog closes first. Both the consent and the setting are stored before the
            // switch is checked and action runs, so both already see the new value.
            dialog.dismiss()
            helper.halitePrefs.sampleCollectionConsent = true
            helper.halitePrefs.sampleCollectionEnabled = true
            switchView.isChecked = true
            action()
            Log.i(TAG, "🎤 Sample collection = true (consent given)")
        }

        @JvmStatic
        fun onTelemetryConsentClick(switchView: Switch, helper: SidebarSettingsHelper, action: () -> Any?, dialog: AlertDialog, view: View?) {
            // This follows the same order as sample collection: store consent and setting, then
            // check the switch, then call back.
            dialog.dismiss()
            helper.halitePrefs.dashboardTelemetryConsent = true
            helper.halitePrefs.dashboardTelemetryEnabled = true
            switchView.isChecked = true
            action()
            Log.i(TAG, "📊 Dashboard telemetry = true (consent given)")
        }

        @JvmStatic
        fun applyKeepScreenOn(helper: SidebarSettingsHelper, enabled: Boolean): Any {
            helper.halitePrefs.keepScreenOn = enabled
            helper.settingsCallbacks?.onKeepScreenOnChanged(enabled)
            return Unit
        }

        @JvmStatic
        fun applyVoiceEnabled(helper: SidebarSettingsHelper, enabled: Boolean): Any {
            helper.onVoiceEnabledChanged?.invoke(enabled)
            return Unit
        }

        @JvmStatic
        fun applyApiEnabled(helper: SidebarSettingsHelper, enabled: Boolean): Any {
            helper.halitePrefs.apiEnabled = enabled
            helper.updateApiPasswordVisibility(enabled)
            helper.settingsCallbacks?.onApiEnabledChanged(enabled)
            return Unit
        }

        @JvmStatic
        fun applyRtspResolution(helper: SidebarSettingsHelper, resolution: String): Any {
            helper.halitePrefs.rtspResolution = resolution
            helper.settingsCallbacks?.onRtspResolutionChanged(resolution)
            return Unit
        }

        @JvmStatic
        fun applyResponseHandling(helper: SidebarSettingsHelper, mode: String): Any {
            helper.halitePrefs.responseHandling = mode
            // Both flags are read back after the mode is stored, so listeners receive the values
            // derived from the new mode.
            helper.settingsCallbacks?.onShowResponsesChanged(helper.halitePrefs.showResponses)
            helper.settingsCallbacks?.onReadResponsesAloudChanged(helper.halitePrefs.readResponsesAloud)
            return Unit
        }

        @JvmStatic
        fun supplyApiEnabled(helper: SidebarSettingsHelper): Any = helper.halitePrefs.apiEnabled

        @JvmStatic
        fun supplyVoiceEnabled(helper: SidebarSettingsHelper): Any = helper.halitePrefs.voiceEnabled

        @JvmStatic
        fun supplyRtspFps(helper: SidebarSettingsHelper): Any = helper.halitePrefs.rtspFps

        /**
         * Without callbacks the slider shows 50.
         */
        @JvmStatic
        fun supplyManualBrightness(helper: SidebarSettingsHelper): Any = helper.settingsCallbacks?.getCurrentBrightness() ?: 50

        /**
         * Without callbacks dark mode reads as off.
         */
        @JvmStatic
        fun supplyDarkMode(helper: SidebarSettingsHelper): Any = helper.settingsCallbacks?.isSystemDarkMode() ?: false
    }

    var settingsCallbacks: SettingsCallbacks? = null
    var onVoiceEnabledChanged: ((Boolean) -> Unit)? = null

    @Suppress("UNCHECKED_CAST")
    val getSystemDarkMode: (() -> Boolean)? = SidebarSettingsSupplier(this, 4) as () -> Boolean

    private val dialogPickers = DialogPickers(activity, halitePrefs, this)
    private val brightnessUI = BrightnessUI(activity, halitePrefs)
    /**
     * The lambdas read onVoiceEnabledChanged when they are called. Assigning it after construction
     * still takes effect.
     */
    private val voiceLicenseUI = VoiceLicenseUI(activity, halitePrefs, VoiceLicenseManager(activity, halitePrefs)).apply {
        setOnVoiceEnabledChanged { onVoiceEnabledChanged?.invoke(it) }
        setUpdateAudioSectionVisibility { updateAudioSectionVisibility(it) }
        setUpdateShowResponsesEnabled { updateShowResponsesEnabled(it) }
        setUpdateVoiceLicenseDisplayCallback { updateVoiceLicenseDisplay(it) }
    }

    /** Each section header shows or hides its content; the chevron points down when open. */
    fun setupCollapsibleSections() {
        for ((headerId, contentId, chevronId) in SECTIONS) {
            // A section with no header or no content is skipped. The chevron is optional.
            val header = activity.findViewById<LinearLayout>(headerId) ?: continue
            val content = activity.findViewById<LinearLayout>(contentId) ?: continue
            val chevron = activity.findViewById<ImageView>(chevronId)
            // The starting rotation follows the layout's initial visibility, so an open section
            // starts with its chevron down.
            chevron?.rotation = if (content.visibility == View.VISIBLE) 180f else 0f
            header.setOnClickListener {
                val open = content.visibility != View.VISIBLE
                content.visibility = if (open) View.VISIBLE else View.GONE
                chevron?.rotation = if (open) 180f else 0f
            }
        }
    }

    fun setupAllSettings(callbacks: SettingsCallbacks) {
        SettingsWiring(activity, halitePrefs, this).setupAllSettings(callbacks)
    }

    // ==================== Labels ====================

    fun shortenUrl(url: String): String {
        // The scheme and trailing slashes are dropped. Anything over 32 characters keeps its first
        // 29 plus "...", giving exactly 32; a 40-character host shows 29 characters and the
        // ellipsis.
        val short = url.removePrefix("http://").removePrefix("https://").trimEnd('/')
        return if (short.length > 32) short.take(29) + "..." else short
    }

    /**
     * The mask has a fixed length, so the password's length is not shown.
     */
    fun formatApiPassword(password: String): CharSequence = if (password.isEmpty()) "Not set" else "••••••"

    /**
     * An unknown mode is shown as its raw value.
     */
    fun formatMotionWakeMode(mode: String): CharSequence = when (mode) {
        "disabled" -> "Off"
        "camera" -> "Camera"
        else -> mode
    }

    /**
     * Any unknown mode is shown as "Off".
     */
    fun formatResponseHandling(mode: String): CharSequence = when (mode) {
        HalitePreferences.RESPONSE_HANDLING_READ_AND_DISPLAY -> "Read aloud & display"
        HalitePreferences.RESPONSE_HANDLING_READ_ONLY -> "Read aloud only"
        HalitePreferences.RESPONSE_HANDLING_DISPLAY_ONLY -> "Display only"
        else -> "Off"
    }

    /**
     * The mode's first letter is capitalised: "black" reads as "Black" after the timeout text.
     */
    fun formatScreensaverDisplay(timeout: Int, mode: String): CharSequence =
        "${DialogPickers.formatTimeout(timeout)} · ${mode.replaceFirstChar { it.uppercase() }}"

    // ==================== Visibility ====================

    fun updateApiPasswordVisibility(enabled: Boolean) {
        activity.findViewById<LinearLayout>(ViewIds.settingApiPassword)?.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun updateAudioSectionVisibility(show: Boolean) {
        activity.findViewById<LinearLayout>(ViewIds.sectionAudio)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun updateShowResponsesEnabled(enabled: Boolean) {
        activity.findViewById<LinearLayout>(ViewIds.settingResponseHandling)?.let {
            it.isEnabled = enabled
            // The row is both disabled and dimmed to half alpha, so it reads as unavailable.
            it.alpha = if (enabled) 1f else 0.5f
        }
    }

    fun updateWakeWordModelDisplay() {
        activity.findViewById<LinearLayout>(ViewIds.settingWakeWordModel)?.visibility =
            if (halitePrefs.voiceEnabled) View.VISIBLE else View.GONE
    }

    // ==================== Voice licence ====================

    fun handleVoiceToggle(switchView: Switch, onSuccess: () -> Any?) = voiceLicenseUI.handleVoiceToggle(switchView) { onSuccess() }

    fun updateVoiceLicenseDisplay(show: Boolean) = voiceLicenseUI.updateVoiceLicenseDisplay(show)

    fun setupDeviceIdDisplay() = voiceLicenseUI.setupDeviceIdDisplay()

    // ==================== Brightness ====================

    fun updateBrightnessPermissionUI(
        canWrite: Boolean,
        autoLabel: TextView?,
        autoSwitch: Switch?,
        permissionHint: TextView?,
        manualItem: LinearLayout?,
        unused: View?,
        seekBar: SeekBar?,
        controlsRow: LinearLayout?,
        darkLightToggle: LinearLayout?
    ) {
        permissionHint?.visibility = if (canWrite) View.GONE else View.VISIBLE
        autoLabel?.alpha = if (canWrite) 1f else 0.5f
        autoSwitch?.isEnabled = canWrite
        seekBar?.isEnabled = canWrite
        // Granting permission does not show these rows again here. That is left to
        // updateBrightnessSliderVisibility.
        if (!canWrite) {
            manualItem?.visibility = View.GONE
            controlsRow?.visibility = View.GONE
        }
        // The dark/light toggle is always shown, whether or not brightness can be written.
        darkLightToggle?.visibility = View.VISIBLE
    }

    fun updateBrightnessSliderVisibility(
        autoEnabled: Boolean,
        unused: View?,
        manualItem: LinearLayout?,
        seekBar: SeekBar?,
        controlsRow: LinearLayout?,
        unused2: View?,
        autoValue: TextView?,
        brightness: Int,
        autoSettingsRow: LinearLayout?
    ) {
        manualItem?.visibility = if (autoEnabled) View.GONE else View.VISIBLE
        controlsRow?.visibility = if (autoEnabled) View.GONE else View.VISIBLE
        seekBar?.isEnabled = !autoEnabled
        autoSettingsRow?.visibility = if (autoEnabled) View.VISIBLE else View.GONE
        // An example label is "Auto (40%)" in auto mode and "40%" otherwise.
        autoValue?.text = if (autoEnabled) "Auto ($brightness%)" else "$brightness%"
    }

    fun showBrightnessPermissionDialog(onGrant: () -> Any?) = brightnessUI.showBrightnessPermissionDialog(onGrant)

    fun showAutoBrightnessSettingsDialog(callbacks: SettingsCallbacks) = brightnessUI.showAutoBrightnessSettingsDialog(callbacks)

    // ==================== Pickers ====================

    fun showScreensaverPicker(label: TextView?, onChanged: (Int, String) -> Unit) = dialogPickers.showScreensaverPicker(label, onChanged)

    fun showMotionWakeModePicker(label: TextView?, onChanged: (String) -> Any?) = dialogPickers.showMotionWakeModePicker(label, onChanged)

    fun showResponseHandlingPicker(label: TextView?, onChanged: (String) -> Any?) = dialogPickers.showResponseHandlingPicker(label, onChanged)

    fun showApiPasswordDialog() = dialogPickers.showApiPasswordDialog()

    // ==================== Dialogs ====================

    fun showSampleCollectionConsentDialog(switchView: Switch, onEnabled: () -> Any?) {
        showConsentDialog(
            "Wake Word Sample Collection",
            "Share short audio clips recorded around wake word detections to help improve recognition. " +
                "Clips are only collected while this setting is on. You can turn it off at any time.",
            switchView, onEnabled, 0
        )
    }

    fun showDashboardTelemetryConsentDialog(switchView: Switch, onEnabled: () -> Any?) {
        showConsentDialog(
            "Dashboard Telemetry",
            "Share anonymous dashboard performance data (load times, errors) to help improve the app. " +
                "No personal data or entity states are sent. You can turn it off at any time.",
            switchView, onEnabled, 1
        )
    }

    private fun showConsentDialog(title: String, message: String, switchView: Switch, onEnabled: () -> Any?, kind: Int) {
        val (dialog, view) = confirmDialog(title, message)
        view.findViewById<Button>(ViewIds.buttonPositive).apply {
            text = "I Agree"
            // The kind selects which consent is stored: 0 for sample collection, 1 for dashboard
            // telemetry.
            setOnClickListener(SidebarSwitchClickListener(switchView, this@SidebarSettingsHelper, onEnabled, dialog, kind))
        }
        // Declining only closes the dialog. No preference is written and the switch is not
        // checked.
        view.findViewById<Button>(ViewIds.buttonNegative).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun showDarkModePermissionDialog() {
        val (dialog, view) = confirmDialog(
            "Permission Required",
            "Switching dark mode needs the WRITE_SECURE_SETTINGS permission. Grant it once from a computer:\n\n" +
                "adb shell pm grant ${activity.packageName} android.permission.WRITE_SECURE_SETTINGS"
        )
        view.findViewById<Button>(ViewIds.buttonPositive).apply {
            text = "OK"
            setOnClickListener { dialog.dismiss() }
        }
        // This is a notice with one OK button, so the negative button is hidden.
        view.findViewById<Button>(ViewIds.buttonNegative).visibility = View.GONE
        dialog.show()
    }

    /** A dialog_confirm dialog with its title and message set; the caller wires the buttons. */
    internal fun confirmDialog(title: String, message: String): Pair<AlertDialog, View> {
        // The view is inflated with no parent, since the dialog supplies the window.
        val view = activity.layoutInflater.inflate(LayoutIds.dialog_confirm, null)
        view.findViewById<TextView>(ViewIds.dialogTitle).text = title
        view.findViewById<TextView>(ViewIds.dialogMessage).text = message
        // Back or an outside tap also closes the dialog. Like declining, this changes nothing.
        val dialog = AlertDialog.Builder(activity).setView(view).setCancelable(true).create()
        // A transparent window background lets the layout's own background and shape show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog to view
    }
}
