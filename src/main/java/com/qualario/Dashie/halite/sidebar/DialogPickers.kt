package com.qualario.Dashie.halite.sidebar

import com.qualario.Dashie.halite.screensaver.ScreensaverPreferences
import com.qualario.Dashie.halite.screensaver.HaMediaPhotoSource
import com.qualario.Dashie.halite.HaTokenExtractor
import android.widget.Toast
import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import app.resources2.LayoutIds
import app.resources2.ViewIds
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.SidebarSettingsHelper

/**
 * Pickers of the settings sidebar: screensaver timeout and mode (with the photo source of the photos
 * mode), motion wake mode, response handling, the REST API password, and the camera permission prompt.
 */
class DialogPickers(
    private val activity: Activity,
    private val halitePrefs: HalitePreferences,
    private val helper: SidebarSettingsHelper
) {
    companion object {
        private const val TAG = "DialogPickers"
        /**
         * A marker, never a real timeout. While its option is checked the minutes field is shown,
         * and Save stores those minutes instead, so -1 is not written as a timeout.
         */
        private const val CUSTOM_TIMEOUT = -1

        // Screensaver timeouts in seconds; CUSTOM_TIMEOUT shows the minutes field
        private val TIMEOUTS = listOf(30, 60, 120, 300, 600, 1800, 3600, CUSTOM_TIMEOUT)
        /**
         * The order here is the order of the radio buttons, and each label is the mode with a
         * capital first letter ("dim" shows as "Dim").
         */
        private val SCREENSAVER_MODES = listOf("dim", "black", "url", "photos")
        private val MOTION_WAKE_MODES = listOf("disabled", "camera")

        @JvmStatic
        fun formatTimeout(seconds: Int): String = when {
            seconds == CUSTOM_TIMEOUT -> "Custom"
            seconds < 60 -> "$seconds sec"
            // Examples: 45 gives "45 sec", 90 gives "1 min" (the 30 s remainder is dropped), 5400
            // gives "90 min" because it is not a whole number of hours, and 7200 gives "2 h".
            seconds < 3600 || seconds % 3600 != 0 -> "${seconds / 60} min"
            else -> "${seconds / 3600} h"
        }

        /** Shows the minutes field only while the custom option is checked. */
        @JvmStatic
        fun updateTimeoutRowVisibility(options: ArrayList<*>, values: List<*>, customRow: LinearLayout, group: RadioGroup, checkedId: Int) {
            // [values] is indexed in step with [options], as addOptions built them. No checked
            // option gives -1, which hides the row.
            val index = options.indexOfFirst { (it as View).id == checkedId }
            // The layout stays in sync with the check: custom shows the minutes field, and every
            // preset hides it.
            customRow.visibility = if (index >= 0 && values[index] == CUSTOM_TIMEOUT) View.VISIBLE else View.GONE
        }

        /**
         * Save of the screensaver picker: hands on the custom minutes while the custom field is
         * shown (null otherwise, meaning the checked preset), unless they are not a positive number.
         */
        @JvmStatic
        fun applyCustomTimeout(input: EditText, pickers: DialogPickers, label: TextView?, apply: (Any?) -> Any?, dialog: AlertDialog, view: View?) {
            var minutes: Int? = null
            // isShown is false when the custom row or any parent is hidden. A hidden row means a
            // preset is checked, so no minutes are read.
            if (input.isShown) {
                minutes = input.text.toString().trim().toIntOrNull()
                // Empty text, "0", "-3" or "abc" are refused. The dialog stays open with the error
                // on the field.
                if (minutes == null || minutes <= 0) {
                    input.error = "Enter minutes"
                    return
                }
            }
            // null tells apply to use the checked preset.
            apply(minutes)
            dialog.dismiss()
        }

        @JvmStatic
        fun applyResponseHandling(group: RadioGroup, pickers: DialogPickers, label: TextView?, apply: (Any?) -> Any?, dialog: AlertDialog, view: View?) {
            // If no button or an unknown one is checked, the mode falls back to NONE.
            val mode = when (group.checkedRadioButtonId) {
                ViewIds.radioReadAndDisplay -> HalitePreferences.RESPONSE_HANDLING_READ_AND_DISPLAY
                ViewIds.radioReadOnly -> HalitePreferences.RESPONSE_HANDLING_READ_ONLY
                ViewIds.radioDisplayOnly -> HalitePreferences.RESPONSE_HANDLING_DISPLAY_ONLY
                else -> HalitePreferences.RESPONSE_HANDLING_NONE
            }
            label?.text = pickers.helper.formatResponseHandling(mode)
            apply(mode)
            dialog.dismiss()
        }

        @JvmStatic
        fun confirmCameraPermission(dialog: AlertDialog, action: () -> Any?, view: View?) {
            // The prompt closes first, so the action (such as a permission request) is not shown
            // behind it.
            dialog.dismiss()
            action()
        }

        /** Lock to app: confirmed, the app is pinned. */
        @JvmStatic
        fun confirmLockNavigation(dialog: AlertDialog, action: () -> Any?, view: View?) {
            dialog.dismiss()
            action()
        }

        @JvmStatic
        fun dismissApiPasswordDialog(dialog: AlertDialog, view: View?) = dialog.dismiss()

        @JvmStatic
        fun dismissCameraPermissionDialog(dialog: AlertDialog, view: View?) = dialog.dismiss()

        // Buttons (DialogButtonListener kinds) that only close their dialog
        @JvmStatic
        fun dismissLockNavigationDialog(dialog: AlertDialog, view: View?) = dialog.dismiss()

        @JvmStatic
        fun dismissSwipeTip(dialog: AlertDialog, view: View?) = dialog.dismiss()

        @JvmStatic
        fun dismissCancelVoiceActivationDialog(dialog: AlertDialog, view: View?) = dialog.dismiss()

        @JvmStatic
        fun dismissPurchaseDialog(dialog: AlertDialog, view: View?) = dialog.dismiss()

        @JvmStatic
        fun dismissResetLicenseDialog(dialog: AlertDialog, view: View?) = dialog.dismiss()

        @JvmStatic
        fun dismissClearLuxHistoryDialog(dialog: AlertDialog, view: View?) = dialog.dismiss()

        @JvmStatic
        fun dismissResetDefaultsDialog(dialog: AlertDialog, view: View?) = dialog.dismiss()

        /** Photo source: Home Assistant media; the labels show the source and its folder. */
        @JvmStatic
        fun setPhotoSourceHaMedia(prefs: ScreensaverPreferences, source: TextView?, folder: TextView?): Any {
            // The folder label shows the stored path, which is "." when "All media" was picked.
            prefs.photoSourceType = "ha_media"
            source?.text = "Home Assistant media"
            folder?.text = prefs.haMediaFolder
            return Unit
        }

        /** A Home Assistant media folder picked: stored, the picker closes and [action] runs. */
        @JvmStatic
        fun selectHaMediaFolder(prefs: ScreensaverPreferences, folder: HaMediaPhotoSource.HaMediaFolder, action: () -> Any?, dialog: AlertDialog, pickers: DialogPickers, view: View?) {
            // "." is the path of the "All media" entry.
            prefs.haMediaFolder = folder.path
            Log.i(TAG, "🖼️ HA media folder = ${folder.path}")
            dialog.dismiss()
            action()
        }

        /** Whether Home Assistant's media API answered at [url]: then [action] runs, else the picker closes. */
        @JvmStatic
        fun checkHaMediaApiResult(dialog: AlertDialog, pickers: DialogPickers, prefs: ScreensaverPreferences, url: String, action: () -> Any?, ok: Boolean): Any? {
            // When reachable, this returns whatever the action returns. Otherwise the picker
            // closes with a toast and returns Unit.
            if (ok) return action()
            dialog.dismiss()
            Toast.makeText(pickers.activity, "Home Assistant media is not reachable at $url", Toast.LENGTH_LONG).show()
            return Unit
        }

        @JvmStatic
        fun onRetryResult(dialog: AlertDialog, pickers: DialogPickers, prefs: ScreensaverPreferences, url: String, action: () -> Any?, ok: Boolean): Any? =
            checkHaMediaApiResult(dialog, pickers, prefs, url, action, ok)

        /** After a token refresh the media API counts as reachable when the refresh succeeded. */
        @JvmStatic
        fun onTokenRefreshResult(pickers: DialogPickers, prefs: ScreensaverPreferences, url: String, dialog: AlertDialog, action: () -> Any?, result: HaTokenExtractor.RefreshResult): Any? =
            checkHaMediaApiResult(dialog, pickers, prefs, url, action, result.success)

        /** The installed apps loaded: the loading dialog closes and a list offers them; the pick goes to [onPicked]. */
        @JvmStatic
        fun onAppListLoaded(dialog: AlertDialog, apps: List<*>, pickers: DialogPickers, onPicked: (Any?, Any?) -> Any?) {
            // The loading dialog closes before the list opens. [onPicked] gets the item and its
            // position in [apps].
            dialog.dismiss()
            AlertDialog.Builder(pickers.activity)
                .setItems(apps.map { it.toString() }.toTypedArray()) { _, which -> onPicked(apps[which], which) }
                .show()
        }
    }

    private fun dialogOf(view: View): AlertDialog {
        // Back or a tap outside closes the dialog without saving. The default window frame is
        // replaced by a transparent one, so only the layout's own background shows.
        val dialog = AlertDialog.Builder(activity).setView(view).setCancelable(true).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    /** Adds one radio button per label to the group and checks the one at [checked]. */
    private fun addOptions(group: RadioGroup, labels: List<String>, checked: Int): ArrayList<RadioButton> {
        val options = ArrayList<RadioButton>()
        labels.forEachIndexed { i, text ->
            val option = RadioButton(activity)
            // Each button gets a unique id. The returned list maps a checked id back to its
            // position in [labels].
            option.id = View.generateViewId()
            option.text = text
            group.addView(option)
            options.add(option)
            // A [checked] outside the labels, such as -1, leaves every option unchecked.
            if (i == checked) group.check(option.id)
        }
        return options
    }

    fun showScreensaverPicker(label: TextView?, onChanged: (Int, String) -> Unit) {
        val view = activity.layoutInflater.inflate(LayoutIds.dialog_screensaver_picker, null)
        val timeoutGroup = view.findViewById<RadioGroup>(ViewIds.radioGroupTimeout)
        val modeGroup = view.findViewById<RadioGroup>(ViewIds.radioGroupMode)
        val customRow = view.findViewById<LinearLayout>(ViewIds.customInputContainer)
        val customInput = view.findViewById<EditText>(ViewIds.editCustomTimeout)

        val current = halitePrefs.screensaverTimeout
        // A stored timeout not in TIMEOUTS checks the custom option. The field is filled with
        // whole minutes: 150 s gives 2, and 45 s gives 1 through coerceAtLeast.
        val preset = TIMEOUTS.indexOf(current)
        val timeoutOptions = addOptions(timeoutGroup, TIMEOUTS.map { formatTimeout(it) }, if (preset >= 0) preset else TIMEOUTS.indexOf(CUSTOM_TIMEOUT))
        if (preset < 0) customInput.setText((current / 60).coerceAtLeast(1).toString())
        customRow.visibility = if (preset < 0) View.VISIBLE else View.GONE
        timeoutGroup.setOnCheckedChangeListener { group, checkedId -> updateTimeoutRowVisibility(timeoutOptions, TIMEOUTS, customRow, group, checkedId) }

        // A stored mode that is not in the list checks the first one ("dim").
        val modeOptions = addOptions(modeGroup, SCREENSAVER_MODES.map { it.replaceFirstChar { c -> c.uppercase() } },
            SCREENSAVER_MODES.indexOf(halitePrefs.screensaverMode).coerceAtLeast(0))
        // Photos mode: the row of the photo source and its folder, shown while photos is checked
        val photoSource = view.findViewById<View>(ViewIds.photoSourceContainer)
        val sourceValue = view.findViewById<TextView>(ViewIds.textPhotoSourceValue)
        val sourceInfo = view.findViewById<TextView>(ViewIds.textPhotoSourceInfo)
        showPhotoSource(sourceValue, sourceInfo)
        // The first visibility comes from the stored mode; after that, the listener follows the
        // checked option.
        photoSource.visibility = if (halitePrefs.screensaverMode == "photos") View.VISIBLE else View.GONE
        modeGroup.setOnCheckedChangeListener { _, checkedId ->
            photoSource.visibility = if (modeOptions.indexOfFirst { it.id == checkedId } == SCREENSAVER_MODES.indexOf("photos")) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(ViewIds.rowPhotoSource).setOnClickListener { showPhotoSourcePicker(sourceValue, sourceInfo) }

        val dialog = dialogOf(view)
        val apply: (Any?) -> Any? = { customMinutes ->
            val index = timeoutOptions.indexOfFirst { it.id == timeoutGroup.checkedRadioButtonId }
            val timeout = (customMinutes as Int?)?.let { it * 60 } ?: TIMEOUTS[index.coerceAtLeast(0)]
            val mode = SCREENSAVER_MODES[modeOptions.indexOfFirst { it.id == modeGroup.checkedRadioButtonId }.coerceAtLeast(0)]
            // Stored before the callback, so what it reads is already the new setting
            halitePrefs.screensaverTimeout = timeout
            halitePrefs.screensaverMode = mode
            label?.text = helper.formatScreensaverDisplay(timeout, mode)
            Log.i(TAG, "🖥️ Screensaver = $mode after $timeout s")
            onChanged(timeout, mode)
        }
        // Save goes through applyCustomTimeout, which checks the minutes before apply runs. Cancel
        // discards every change.
        view.findViewById<Button>(ViewIds.buttonSave).setOnClickListener { applyCustomTimeout(customInput, this, label, apply, dialog, it) }
        view.findViewById<Button>(ViewIds.buttonCancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showPhotoSource(source: TextView, info: TextView) {
        val prefs = halitePrefs.screensaver
        // Any stored type other than "ha_media" is shown as a folder on this device.
        if (prefs.photoSourceType == "ha_media") {
            setPhotoSourceHaMedia(prefs, source, info)
            return
        }
        source.text = "Folder on this device"
        info.text = prefs.localPhotoFolder.ifEmpty { "No folder chosen" }
    }

    /** A folder on this device (storage permission, then the folder picker) or a Home Assistant media folder. */
    private fun showPhotoSourcePicker(source: TextView, info: TextView) {
        val group = RadioGroup(activity)
        // With -1 nothing starts checked, so picking either option fires the listener.
        val options = addOptions(group, listOf("Folder on this device", "Home Assistant media"), -1)
        val dialog = AlertDialog.Builder(activity).setTitle("Photo source").setView(group).create()
        group.setOnCheckedChangeListener { _, checkedId ->
            dialog.dismiss()
            val callbacks = helper.settingsCallbacks
            // Position 1 is Home Assistant media. The other option goes through the storage
            // permission and then the folder picker.
            if (options.indexOfFirst { it.id == checkedId } == 1) showHaMediaFolderPicker(source, info)
            else callbacks?.requestStoragePermission {
                // The source becomes "local" only once the folder picker reports a pick. The
                // labels then reread the prefs.
                callbacks.launchFolderPicker {
                    halitePrefs.screensaver.photoSourceType = "local"
                    showPhotoSource(source, info)
                }
            }
        }
        dialog.show()
    }

    /**
     * The folders of Home Assistant's media source, fetched off the main thread; once the media API
     * answered, a picked folder becomes the photo source.
     */
    private fun showHaMediaFolderPicker(source: TextView, info: TextView) {
        val prefs = halitePrefs.screensaver
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val dialog = AlertDialog.Builder(activity).setTitle("Home Assistant media").setView(ScrollView(activity).apply { addView(list) })
            .setNegativeButton("Cancel", null).create()
        // The fetch runs on its own thread. Views are touched only inside runOnUiThread.
        Thread {
            // Any exception gives null, and null is passed on as "not reachable".
            val folders = try { HaMediaPhotoSource(halitePrefs, prefs.haMediaFolder).browseFolders(".") } catch (e: Exception) { null }
            activity.runOnUiThread {
                FolderFetchFunction(dialog, this, prefs, halitePrefs.haUrl) {
                    (listOf(HaMediaPhotoSource.HaMediaFolder("All media", ".")) + folders.orEmpty()).forEach { folder ->
                        list.addView(TextView(activity).apply {
                            id = View.generateViewId()
                            text = folder.title
                            setPadding(48, 32, 48, 32)
                            setOnClickListener(DialogPickersClickListener(prefs, folder, FolderPickerSupplier(prefs, source, info, 0), dialog, this@DialogPickers))
                        })
                    }
                }.invoke(folders != null)
            }
        }.start()
        // The dialog shows at once, while the fetch is still running; its list fills in later.
        dialog.show()
    }

    fun showMotionWakeModePicker(label: TextView?, onChanged: (String) -> Any?) {
        val view = activity.layoutInflater.inflate(LayoutIds.dialog_motion_wake_picker, null)
        val group = view.findViewById<RadioGroup>(ViewIds.radioGroupMotionWake)
        val options = addOptions(group, MOTION_WAKE_MODES.map { helper.formatMotionWakeMode(it).toString() },
            MOTION_WAKE_MODES.indexOf(halitePrefs.motionWakeMode).coerceAtLeast(0))
        val dialog = dialogOf(view)
        group.setOnCheckedChangeListener { _, checkedId ->
            val mode = MOTION_WAKE_MODES[options.indexOfFirst { it.id == checkedId }.coerceAtLeast(0)]
            dialog.dismiss()
            // The mode is stored before onChanged, so the callback reads the new value.
            halitePrefs.motionWakeMode = mode
            label?.text = helper.formatMotionWakeMode(mode)
            Log.i(TAG, "👋 Motion wake mode = $mode")
            onChanged(mode)
            val callbacks = helper.settingsCallbacks
            // Camera mode needs the camera: the prompt asks for it, and once granted the mode is
            // reported again so that it can start
            if (mode == "camera" && callbacks != null && !callbacks.hasCameraPermission()) {
                // onChanged runs a second time after the grant. A refusal leaves the mode stored
                // with no second report.
                showCameraPermissionDialog { callbacks.requestCameraPermission { granted -> if (granted) onChanged(mode) } }
            }
        }
        view.findViewById<Button>(ViewIds.buttonCancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun showCameraPermissionDialog(onConfirm: () -> Any?) {
        val view = activity.layoutInflater.inflate(LayoutIds.dialog_camera_permission, null)
        val dialog = dialogOf(view)
        view.findViewById<Button>(ViewIds.buttonPositive).setOnClickListener { confirmCameraPermission(dialog, onConfirm, it) }
        view.findViewById<Button>(ViewIds.buttonNegative).setOnClickListener { dismissCameraPermissionDialog(dialog, it) }
        dialog.show()
    }

    fun showResponseHandlingPicker(label: TextView?, onChanged: (String) -> Any?) {
        val view = activity.layoutInflater.inflate(LayoutIds.dialog_response_handling, null)
        val group = view.findViewById<RadioGroup>(ViewIds.radioGroupResponseHandling)
        // A stored value that matches none of the constants checks "None".
        group.check(
            when (halitePrefs.responseHandling) {
                HalitePreferences.RESPONSE_HANDLING_READ_AND_DISPLAY -> ViewIds.radioReadAndDisplay
                HalitePreferences.RESPONSE_HANDLING_READ_ONLY -> ViewIds.radioReadOnly
                HalitePreferences.RESPONSE_HANDLING_DISPLAY_ONLY -> ViewIds.radioDisplayOnly
                else -> ViewIds.radioNone
            }
        )
        val dialog = dialogOf(view)
        @Suppress("UNCHECKED_CAST")
        view.findViewById<Button>(ViewIds.buttonSave).setOnClickListener {
            // The cast is unchecked. The lambda is only ever called with the mode that
            // applyResponseHandling picks.
            applyResponseHandling(group, this, label, onChanged as (Any?) -> Any?, dialog, it)
        }
        view.findViewById<Button>(ViewIds.buttonCancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun showApiPasswordDialog() {
        val view = activity.layoutInflater.inflate(LayoutIds.dialog_input, null)
        view.findViewById<TextView>(ViewIds.dialogTitle).text = "REST API Password"
        val input = view.findViewById<EditText>(ViewIds.dialogInput)
        input.setText(halitePrefs.apiPassword)
        val dialog = dialogOf(view)
        view.findViewById<Button>(ViewIds.buttonPositive).setOnClickListener {
            // The password is trimmed, and an empty field clears it.
            halitePrefs.apiPassword = input.text.toString().trim()
            // The label is looked up in the activity's layout. If it is not there, only the
            // preference changes.
            activity.findViewById<TextView>(ViewIds.textApiPassword)?.text = helper.formatApiPassword(halitePrefs.apiPassword)
            // The log records only whether a password is set, never its value.
            Log.i(TAG, "🔧 API password ${if (halitePrefs.apiPassword.isEmpty()) "cleared" else "set"}")
            dialog.dismiss()
        }
        view.findViewById<Button>(ViewIds.buttonNegative).setOnClickListener { dismissApiPasswordDialog(dialog, it) }
        dialog.show()
    }
}
