package com.qualario.Dashie.halite.screensaver

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.qualario.Dashie.halite.DialogOptionClickListener
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.HaliteScreenController

/**
 * Screensaver pickers: mode (with the page of the url mode), timeout, and the photo source with
 * its folder (a device folder, or a Home Assistant media folder browsed level by level).
 * [onChanged] gets the timeout and mode after each change. The list clicks go through
 * halite.DialogOptionClickListener (kinds 1 to 5).
 */
class ScreensaverDialogs(
    private val activity: Activity,
    private val controller: HaliteScreenController,
    private val prefs: HalitePreferences,
    private val onChanged: (Int, String) -> Unit
) {
    /**
     * The folder list shown last. Item clicks index into haFolders, so it is replaced together
     * with haPath, and only after a successful load.
     */
    private var haPath = "."
    private var haFolders: List<HaMediaPhotoSource.HaMediaFolder> = emptyList()

    fun showSettings() {
        val items = arrayOf(
            "Mode: ${prefs.screensaverMode}",
            "Timeout: ${formatTimeout(prefs.screensaverTimeout)}",
            "Photo source: ${prefs.screensaver.photoSourceType}"
        )
        AlertDialog.Builder(activity).setTitle("Screensaver")
            .setItems(items, ScreensaverDialogClickListener(this, 3)).show()
    }

    fun showModePicker() {
        AlertDialog.Builder(activity).setTitle("Screensaver mode")
            .setSingleChoiceItems(MODES, MODES.indexOf(prefs.screensaverMode), DialogOptionClickListener(this, 1, MODES))
            .show()
    }

    fun showTimeoutPicker() {
        val labels = TIMEOUTS.map { formatTimeout(it) }.toTypedArray()
        AlertDialog.Builder(activity).setTitle("Start screensaver after")
            .setSingleChoiceItems(labels, TIMEOUTS.indexOf(prefs.screensaverTimeout), DialogOptionClickListener(this, 4, TIMEOUTS))
            .show()
    }

    fun showUrlDialog() {
        val input = EditText(activity).apply { setText(prefs.screensaver.screensaverUrl); hint = "https://" }
        AlertDialog.Builder(activity).setTitle("Screensaver page").setView(input)
            .setPositiveButton("OK", DialogOptionClickListener(input, 2, this))
            .setNegativeButton("Cancel", null).show()
    }

    fun showSourcePicker() {
        val sources = arrayListOf(PhotoSourceType.LOCAL_FOLDER, PhotoSourceType.HA_MEDIA)
        AlertDialog.Builder(activity).setTitle("Photo source")
            .setItems(arrayOf("Folder on this device", "Home Assistant media"), DialogOptionClickListener(sources, 5, this))
            .show()
    }

    /** Lists the subfolders of [path]; the list is fetched off the main thread. */
    fun showHaFolderPicker(path: String) {
        // path is passed again to browseFolders below; the source's folder is not what is listed.
        val source = HaMediaPhotoSource(prefs, path)
        // browseFolders makes blocking network calls, so it runs on a separate thread; the dialogs
        // are built back on the UI thread.
        Thread {
            // Any failure becomes null: an error dialog, with haPath and haFolders left as they
            // were.
            val folders = try { source.browseFolders(path) } catch (e: Exception) { null }
            activity.runOnUiThread {
                if (folders == null) {
                    AlertDialog.Builder(activity).setTitle("Home Assistant media")
                        .setMessage("The media folders could not be loaded.").setPositiveButton("OK", null).show()
                } else {
                    haPath = path
                    haFolders = folders
                    // The root "." is titled "Media".
                    AlertDialog.Builder(activity).setTitle(if (path == ".") "Media" else path)
                        .setItems(folders.map { it.title }.toTypedArray(), DialogOptionClickListener(this, 3, path))
                        .setPositiveButton("Use this folder", ScreensaverDialogClickListener(this, 0))
                        .setNegativeButton("Cancel", ScreensaverDialogClickListener(this, 1))
                        .setNeutralButton("Up", ScreensaverDialogClickListener(this, 2))
                        .show()
                }
            }
        }.start()
    }

    /**
     * Always reports both values, whichever one changed.
     */
    private fun changed() = onChanged(prefs.screensaverTimeout, prefs.screensaverMode)

    companion object {
        val MODES = arrayOf("dim", "black", "url", "photos", "app")
        // In seconds; 0 means never.
        val TIMEOUTS = intArrayOf(30, 60, 120, 300, 600, 1800, 0)

        // Examples: 30 gives "30 seconds", 90 gives "1 min" (integer division), 0 gives "Never".
        fun formatTimeout(seconds: Int) = when {
            seconds <= 0 -> "Never"
            seconds < 60 -> "$seconds seconds"
            else -> "${seconds / 60} min"
        }

        @JvmStatic
        fun onModeItemClicked(dialogs: ScreensaverDialogs, modes: Array<String>, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // The mode is saved at once. For "url" and "photos", onChanged runs only from the
            // follow-up step.
            dialogs.prefs.screensaverMode = modes[which]
            when (modes[which]) {
                "url" -> dialogs.showUrlDialog()
                "photos" -> dialogs.showSourcePicker()
                else -> dialogs.changed()
            }
        }

        @JvmStatic
        fun onUrlConfirm(input: EditText, dialogs: ScreensaverDialogs, dialog: DialogInterface, which: Int) {
            // Stored trimmed; an empty value is accepted.
            dialogs.prefs.screensaver.screensaverUrl = input.text.toString().trim()
            dialogs.changed()
        }

        /** A Home Assistant folder in the list under [path]: open it. */
        @JvmStatic
        fun onHaFolderItemClicked(dialogs: ScreensaverDialogs, path: String, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // which indexes haFolders, the list of the latest successful load.
            dialogs.showHaFolderPicker(dialogs.haFolders[which].path)
        }

        /** A timeout in the list (seconds). */
        @JvmStatic
        fun onTimeoutItemClicked(dialogs: ScreensaverDialogs, values: IntArray, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            dialogs.prefs.screensaverTimeout = values[which]
            dialogs.changed()
        }

        /** A photo source in the list. */
        @JvmStatic
        fun onSourceItemClicked(sources: ArrayList<*>, dialogs: ScreensaverDialogs, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            if (sources[which] == PhotoSourceType.HA_MEDIA) {
                // The source type is saved before a folder is picked. The picker opens at the
                // stored folder.
                dialogs.prefs.screensaver.photoSourceType = "ha_media"
                dialogs.showHaFolderPicker(dialogs.prefs.screensaver.haMediaFolder)
            } else {
                dialogs.prefs.screensaver.photoSourceType = "local"
                // onChanged runs only once the folder picker reports back.
                dialogs.controller.requestStoragePermission { dialogs.controller.launchFolderPicker { dialogs.changed() } }
            }
        }

        /** "Use this folder" in the Home Assistant folder list. */
        @JvmStatic
        fun onPositiveClick(dialogs: ScreensaverDialogs, dialog: DialogInterface, which: Int) {
            // Saves the folder being shown, not a clicked item.
            dialogs.prefs.screensaver.haMediaFolder = dialogs.haPath
            dialogs.changed()
        }

        @JvmStatic
        fun onNegativeClick(dialogs: ScreensaverDialogs, dialog: DialogInterface, which: Int) = dialog.dismiss()

        /** "Up": the parent of the folder shown. */
        @JvmStatic
        fun onNeutralClick(dialogs: ScreensaverDialogs, dialog: DialogInterface, which: Int) =
            dialogs.showHaFolderPicker(dialogs.haPath.substringBeforeLast('/', "."))

        /** A row of the settings list: its picker. */
        @JvmStatic
        fun onItemClick(dialogs: ScreensaverDialogs, dialog: DialogInterface, which: Int) {
            // The row order matches the items of showSettings; any other index opens the source
            // picker.
            when (which) {
                0 -> dialogs.showModePicker()
                1 -> dialogs.showTimeoutPicker()
                else -> dialogs.showSourcePicker()
            }
        }

        @JvmStatic
        fun onDialogViewClick(dialog: AlertDialog, view: View) = dialog.dismiss()

        @JvmStatic
        fun onCancelClick(dialog: AlertDialog, dialogs: ScreensaverDialogs, view: View) = dialog.dismiss()
    }
}
