/*
 * Drives the voice-command licensing flow in the sidebar: it decides whether the voice switch may
 * turn on, and it shows the dialogs for starting a trial, buying, entering a key, recovering a
 * license and viewing license debug state. VoiceLicenseUI holds the activity, the preferences and
 * the VoiceLicenseManager. Its instance methods build dialogs and wire their buttons, while
 * companion functions hold the click and result bodies and reach a passed-in ui's private members.
 * Network work runs in a main-thread coroutine scope, and the results update
 * halitePrefs.voiceEnabled, the switch and the views through optional Boolean callbacks, each
 * skipped while unset.
 */
package com.qualario.Dashie.halite.sidebar

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.qualario.Dashie.R
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.PurchaseDialogRunnable
import com.qualario.Dashie.halite.QrCodeGenerator
import com.qualario.Dashie.halite.SidebarVoiceTextClickListener
import com.qualario.Dashie.halite.VoiceLicenseManager
import com.qualario.Dashie.halite.sidebar.dialogs.DialogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Manages voice license UI: dialogs for activation, purchase, and trial expiration.
 */
class VoiceLicenseUI(
    private val activity: Activity,
    private val halitePrefs: HalitePreferences,
    private val voiceLicenseManager: VoiceLicenseManager
) {
    companion object {
        private const val TAG = "VoiceLicenseUI"

        // ==================== Listener bodies (handed on through the forwarders) ====================

        // Buttons (DialogButtonListener kinds) that only close their dialog
        @JvmStatic
        fun closeLicenseDebugDialog(dialog: AlertDialog, view: View) = dialog.dismiss()

        /**
         * These four, like the one above, only dismiss. They take the dialog and the clicked view
         * so that their shapes match the button listener kinds.
         */
        @JvmStatic
        fun closePurchaseDialog(dialog: AlertDialog, view: View) = dialog.dismiss()

        @JvmStatic
        fun closeLicenseKeyDialog(dialog: AlertDialog, view: View) = dialog.dismiss()

        @JvmStatic
        fun cancelRestartDialog(dialog: AlertDialog, view: View) = dialog.dismiss()

        @JvmStatic
        fun dismissLicenseKeyDialog(dialog: AlertDialog, view: View) = dialog.dismiss()

        // Clear all local trial and license data (testing only)
        @JvmStatic
        fun openClearTrialConfirm(dialog: AlertDialog, ui: VoiceLicenseUI, view: View) {
            // The confirmation opens on top of the debug dialog. Cancel has no listener, so it
            // only closes the confirmation. The Clear listener is given the debug dialog so the
            // debug view can be replaced after clearing.
            AlertDialog.Builder(ui.activity)
                .setTitle("Clear Trial Data?")
                .setMessage("This will clear all local trial and license data. You'll need to activate voice again.\n\nThis is for testing purposes only.")
                .setPositiveButton("Clear", VoiceLicenseDialogClickListener(ui, dialog, 1))
                .setNegativeButton("Cancel", null)
                .show()
        }

        /**
         * Clears both the active license and the stored key and turns voice off in preferences. It
         * then dismisses the old debug dialog and opens a new one, so getDebugInfo is read again
         * and shows the cleared state.
         */
        @JvmStatic
        fun onConfirmClearTrial(ui: VoiceLicenseUI, dialog: AlertDialog, dialogInterface: DialogInterface, which: Int) {
            ui.voiceLicenseManager.clearLicense()
            ui.voiceLicenseManager.clearStoredLicense()
            // Voice is turned off because no license remains to back it; this path does not touch
            // the sidebar switch itself.
            ui.halitePrefs.voiceEnabled = false
            Toast.makeText(ui.activity, "Trial/license data cleared", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
            ui.showLicenseDebugDialog()
        }

        // Clear only the stored license key (testing only)
        @JvmStatic
        fun openClearLicenseConfirm(dialog: AlertDialog, ui: VoiceLicenseUI, view: View) {
            AlertDialog.Builder(ui.activity)
                .setTitle("Clear License?")
                .setMessage("This will clear the stored license key. You'll need to reactivate voice.\n\nThis is for testing purposes only.")
                .setPositiveButton("Clear", VoiceLicenseDialogClickListener(ui, dialog, 0))
                .setNegativeButton("Cancel", null)
                .show()
        }

        /**
         * Narrower than onConfirmClearTrial: only clearStoredLicense runs and clearLicense is
         * skipped. Voice is still turned off, and the debug dialog is reopened with fresh info.
         */
        @JvmStatic
        fun onConfirmClearLicense(ui: VoiceLicenseUI, dialog: AlertDialog, dialogInterface: DialogInterface, which: Int) {
            ui.voiceLicenseManager.clearStoredLicense()
            ui.halitePrefs.voiceEnabled = false
            Toast.makeText(ui.activity, "License cleared", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
            ui.showLicenseDebugDialog()
        }

        /**
         * Opens the manager's purchase URL with an ACTION_VIEW intent, which the system hands to
         * an app that can show the link.
         */
        @JvmStatic
        fun openPurchaseUrl(ui: VoiceLicenseUI, view: View) {
            val purchaseUrl = ui.voiceLicenseManager.getPurchaseUrl()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(purchaseUrl))
            ui.activity.startActivity(intent)
        }

        /**
         * Checks the typed key, then activates it in the ui scope. Input is trimmed first, so "
         * AB12CD " counts as 6 characters and passes, while "AB12C" or an empty field stops here
         * with a prompt. While the request runs, the button is disabled and relabelled so it
         * cannot be pressed twice.
         */
        @JvmStatic
        fun onSubmitLicenseKeyClick(inputLicenseKey: EditText?, textActivationStatus: TextView?, buttonActivate: Button, ui: VoiceLicenseUI, dialog: AlertDialog, view: View) {
            val activity = ui.activity
            // A missing EditText or null text becomes an empty string, which fails the length
            // check below rather than throwing.
            val licenseKey = inputLicenseKey?.text?.toString()?.trim() ?: ""

            if (licenseKey.length != 6) {
                textActivationStatus?.visibility = View.VISIBLE
                textActivationStatus?.text = "Please enter a 6-character license key"
                return
            }

            // Show loading
            buttonActivate.isEnabled = false
            buttonActivate.text = "Activating..."
            // Any earlier error message is hidden while the new attempt runs.
            textActivationStatus?.visibility = View.GONE

            // scope runs on Dispatchers.Main, so the launch starts on the UI thread, and
            // runOnUiThread below runs its block at once when it is already there.
            ui.scope.launch {
                val result = ui.voiceLicenseManager.activateLicenseKey(licenseKey)

                activity.runOnUiThread {
                    if (result.success) {
                        // Hide the keyboard before closing the dialog
                        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // The token comes from the key field; if the field or its window is gone,
                        // hiding is skipped.
                        inputLicenseKey?.windowToken?.let { imm.hideSoftInputFromWindow(it, 0) }
                        ui.halitePrefs.voiceEnabled = true
                        // The switch is looked up in the activity layout, not in the dialog, and
                        // is ticked to match the preference. If the layout has no such switch,
                        // this line does nothing.
                        activity.findViewById<Switch>(R.id.switchVoiceCommands)?.isChecked = true
                        dialog.dismiss()
                        // The callbacks fire after the dialog closes; any unset callback is
                        // skipped.
                        ui.onVoiceEnabledChanged?.invoke(true)
                        ui.updateAudioSectionVisibility?.invoke(true)
                        ui.updateVoiceLicenseDisplayCallback?.invoke(true)
                        Toast.makeText(activity, "Voice activated!", Toast.LENGTH_SHORT).show()
                    } else {
                        // On failure the button gets back its idle label and the manager's message
                        // is shown, so the user can correct the key and retry.
                        buttonActivate.isEnabled = true
                        buttonActivate.text = "Activate"
                        textActivationStatus?.visibility = View.VISIBLE
                        textActivationStatus?.text = result.message
                    }
                }
            }
        }

        // Ask the server whether a license exists for this device, restart if so
        @JvmStatic
        fun onCheckLicenseClick(buttonReloadApp: Button, ui: VoiceLicenseUI, dialog: AlertDialog, view: View) {
            Log.i(TAG, "🎤 User requested license check from server")
            // Disabling the button blocks repeat checks while the server request is running.
            buttonReloadApp.isEnabled = false
            buttonReloadApp.text = "Checking..."

            ui.scope.launch {
                val result = ui.voiceLicenseManager.recoverLicenseFromServer()

                ui.activity.runOnUiThread(PurchaseDialogRunnable(result, ui, dialog, buttonReloadApp, 0))
            }
        }

        /**
         * Handles the server's answer about an existing license. When one exists, voice is enabled
         * in preferences, the dialog closes and restartApp runs. Otherwise the button is enabled
         * again with its original label for another try, and a long toast tells the user to buy
         * first.
         */
        @JvmStatic
        fun onLicenseRecoveryResult(result: VoiceLicenseManager.RecoverLicenseResult, ui: VoiceLicenseUI, dialog: AlertDialog, buttonReloadApp: Button) {
            if (result.hasLicense) {
                Log.i(TAG, "🎤 License recovered from server! Restarting app...")
                ui.halitePrefs.voiceEnabled = true
                dialog.dismiss()
                Toast.makeText(ui.activity, "Voice activated! Restarting...", Toast.LENGTH_SHORT).show()
                ui.restartApp()
            } else {
                Log.i(TAG, "🎤 No license found on server")
                buttonReloadApp.isEnabled = true
                buttonReloadApp.text = "Check License"
                Toast.makeText(ui.activity, "No license found. Please complete purchase first.", Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Does the same as openPurchaseUrl, but takes the URL the dialog already fetched and logs
         * it before opening.
         */
        @JvmStatic
        fun onOpenPurchaseUrlClick(purchaseUrl: String, ui: VoiceLicenseUI, view: View) {
            Log.i(TAG, "🎤 Opening purchase URL: $purchaseUrl")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(purchaseUrl))
            ui.activity.startActivity(intent)
        }

        @JvmStatic
        fun onEnterKeyManuallyClick(dialog: AlertDialog, ui: VoiceLicenseUI, view: View) {
            // Dismiss purchase dialog and open license key input dialog
            dialog.dismiss()
            Log.i(TAG, "🎤 User wants to enter license key manually")
            // The key input dialog is built fresh on each call, with its own device ID and
            // buttons.
            ui.showLicenseKeyInputDialog()
        }

        // Primary: Start trial (the email goes to the server only with the opt-in ticked)
        @JvmStatic
        @JvmOverloads
        fun onStartTrialClick(editEmail: EditText?, checkboxOptIn: CheckBox?, dialog: AlertDialog, ui: VoiceLicenseUI, switch: Switch, view: View, onSuccess: () -> Unit = {}) {
            Log.i(TAG, "🎤 User chose to start trial")
            // The email is sent only when it is non-empty after trimming and the opt-in box exists
            // and is ticked; otherwise it is null. For example, "  abc  " with the box unticked
            // gives null, and with the box ticked gives "abc".
            val email = editEmail?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() && checkboxOptIn?.isChecked == true }
            // The activation dialog closes before the request starts; the outcome appears later as
            // toasts or another dialog.
            dialog.dismiss()
            ui.startTrialOnServer(switch, onSuccess, email)
        }

        // Secondary: Activate (purchase / enter key)
        @JvmStatic
        fun onActivateClick(dialog: AlertDialog, ui: VoiceLicenseUI, view: View) {
            Log.i(TAG, "🎤 User chose to activate")
            dialog.dismiss()
            ui.showPurchaseDialog()
        }

        /**
         * Decides what a trial-start answer means. A successful but expired answer shows the
         * purchase dialog with the expired notice and leaves voice off. A successful live answer
         * enables voice. A failed call falls back to a local trial and still enables voice, so the
         * switch can turn on without the server.
         */
        @JvmStatic
        @JvmOverloads
        fun onTrialStartResult(result: VoiceLicenseManager.StartTrialResult, ui: VoiceLicenseUI, switch: Switch, onSuccess: () -> Unit = {}) {
            val activity = ui.activity
            if (result.success) {
                if (result.isExpired) {
                    Log.i(TAG, "🎤 Server says trial already expired")
                    Toast.makeText(activity, "Trial has expired", Toast.LENGTH_SHORT).show()
                    ui.showTrialExpiredDialog()
                    return
                }
                // isNewTrial only chooses the wording of the log and the toast; both outcomes
                // enable voice the same way.
                Log.i(TAG, "🎤 Trial ${if (result.isNewTrial) "started" else "retrieved"} from server - enabling voice")
                ui.enableVoiceAfterCheck(switch, onSuccess)
                Toast.makeText(
                    activity,
                    if (result.isNewTrial) "Trial started!" else "Trial active!",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Log.w(TAG, "🎤 Server trial failed, falling back to local: ${result.error}")
                Toast.makeText(activity, "Starting trial offline...", Toast.LENGTH_SHORT).show()
                ui.voiceLicenseManager.startTrial()
                ui.enableVoiceAfterCheck(switch, onSuccess)
            }
        }

        // A server trial check's result for the license status row: the row shows the status it left
        @JvmStatic
        fun onTrialExtendedResult(result: VoiceLicenseManager.StartTrialResult, ui: VoiceLicenseUI, textVoiceLicenseStatus: TextView?, textPurchaseNow: TextView?) {
            // Redraws the status row from the manager's current status through
            // updateVoiceLicenseDisplay. That method finds its own views and turns voice off if
            // the status is expired.
            ui.updateVoiceLicenseDisplay(true)
        }

        @JvmStatic
        fun onTrialRefreshResult(result: VoiceLicenseManager.StartTrialResult, ui: VoiceLicenseUI, textPurchaseNow: TextView?) {
            // Makes the same redraw as onTrialExtendedResult, passing true so the license row is
            // shown.
            ui.updateVoiceLicenseDisplay(true)
        }

        @JvmStatic
        fun onPurchaseNowClick(ui: VoiceLicenseUI, view: View) {
            // From the status row, the purchase dialog opens without the expired banner.
            ui.showPurchaseDialog(showExpiredNotice = false)
        }

        /**
         * Copies the key as plain text under the label "License key", confirms it with a toast and
         * closes the dialog.
         */
        @JvmStatic
        fun onCopyLicenseKeyClick(licenseKey: String, ui: VoiceLicenseUI, dialog: AlertDialog, view: View) {
            val clipboard = ui.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("License key", licenseKey))
            Toast.makeText(ui.activity, "License key copied", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }
    }

    /**
     * Dispatchers.Main lets launched blocks touch views directly. SupervisorJob keeps one failing
     * launch from cancelling the others in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // Callbacks for UI updates
    private var onVoiceEnabledChanged: ((Boolean) -> Unit)? = null
    /**
     * Each callback receives the new voice or visibility state and stays null until its setter
     * runs. Every call site uses ?.invoke, so unset callbacks are skipped.
     */
    private var onRestartRequired: ((Boolean) -> Unit)? = null
    private var updateAudioSectionVisibility: ((Boolean) -> Unit)? = null
    private var updateShowResponsesEnabled: ((Boolean) -> Unit)? = null
    private var updateVoiceLicenseDisplayCallback: ((Boolean) -> Unit)? = null

    // ==================== Setters for Callbacks ====================

    fun setOnVoiceEnabledChanged(callback: ((Boolean) -> Unit)?) {
        onVoiceEnabledChanged = callback
    }

    fun setOnRestartRequired(callback: ((Boolean) -> Unit)?) {
        onRestartRequired = callback
    }

    fun setUpdateAudioSectionVisibility(callback: ((Boolean) -> Unit)?) {
        updateAudioSectionVisibility = callback
    }

    fun setUpdateShowResponsesEnabled(callback: ((Boolean) -> Unit)?) {
        updateShowResponsesEnabled = callback
    }

    fun setUpdateVoiceLicenseDisplayCallback(callback: ((Boolean) -> Unit)?) {
        updateVoiceLicenseDisplayCallback = callback
    }

    // Getters for callbacks
    fun getOnVoiceEnabledChanged() = onVoiceEnabledChanged
    /**
     * Each getter returns the callback that was last set, or null if none was set.
     */
    fun getOnRestartRequired() = onRestartRequired
    fun getUpdateAudioSectionVisibility() = updateAudioSectionVisibility
    fun getUpdateShowResponsesEnabled() = updateShowResponsesEnabled
    fun getUpdateVoiceLicenseDisplayCallback() = updateVoiceLicenseDisplayCallback

    // ==================== System ID Display ====================

    /**
     * Setup device ID display (short ID for support).
     * 3-second press opens the license debug dialog.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupDeviceIdDisplay() {
        // If the layout lacks this ID, the view is null and both the text and the hold gesture are
        // skipped.
        val textDeviceId = activity.findViewById<TextView>(R.id.textSystemDeviceId)

        // Get short device ID from manager
        val shortId = voiceLicenseManager.getShortDeviceId()

        // Display short ID for easy support reference
        textDeviceId?.text = shortId

        // 3-second press opens license debug info
        var holdHandler: Handler? = null
        // The touch listener captures these locals and shares them across its events, so an up or
        // cancel event can remove the runnable that the matching down event posted.
        var holdRunnable: Runnable? = null

        textDeviceId?.setOnTouchListener { v, event ->
            when (event.action) {
                // Returning true for DOWN is what makes the view receive the following UP or
                // CANCEL. Each down creates a new Handler and Runnable pair that replaces the
                // stored one.
                MotionEvent.ACTION_DOWN -> {
                    holdHandler = Handler(Looper.getMainLooper())
                    holdRunnable = Runnable {
                        showLicenseDebugDialog()
                    }
                    // If no UP or CANCEL arrives within 3000 ms, the debug dialog opens while the
                    // finger is still down. A release after that point has nothing left to cancel.
                    holdHandler?.postDelayed(holdRunnable!!, 3000)  // 3-second hold
                    true
                }
                // Lifting or cancelling before 3 seconds removes the pending runnable, so a short
                // tap opens nothing.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    holdRunnable?.let { holdHandler?.removeCallbacks(it) }
                    holdHandler = null
                    holdRunnable = null
                    true
                }
                else -> false
            }
        }
    }

    // ==================== License Debug Dialog ====================

    /**
     * Show license debug information dialog
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun showLicenseDebugDialog() {
        // getDebugInfo is read once per opening, so the dialog shows the state from when it was
        // built. The clear actions reopen it to refresh.
        val debugInfo = voiceLicenseManager.getDebugInfo()

        // The same text is also written to the log at info level.
        Log.i(TAG, debugInfo)

        val rootView = activity.layoutInflater.inflate(R.layout.dialog_debug_info, null)
        rootView.findViewById<TextView>(R.id.dialogTitle).text = "License Debug Info"
        rootView.findViewById<TextView>(R.id.dialogMessage).text = debugInfo

        val dialog = AlertDialog.Builder(activity).setView(rootView).setCancelable(true).create()
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        rootView.findViewById<Button>(R.id.buttonNegative).setOnClickListener { dialog.dismiss() }

        // Clear all local trial and license data (testing only)
        rootView.findViewById<Button>(R.id.buttonNeutral).setOnClickListener(VoiceLicenseButtonClickListener(dialog, this, 2))

        // Clear only the stored license key (testing only)
        rootView.findViewById<Button>(R.id.buttonPositive).setOnClickListener(VoiceLicenseButtonClickListener(dialog, this, 3))

        dialog.show()
        DialogHelper.applyImmersiveModeToDialog(dialog)
    }

    // ==================== License Key Input Dialog ====================

    /**
     * Show manual license key input dialog
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun showLicenseKeyInputDialog() {
        // A fresh activation layout is inflated on every call, so typed text and status from an
        // earlier opening are not kept.
        val rootView = activity.layoutInflater.inflate(R.layout.dialog_license_activation, null)

        val textDeviceIdValue = rootView.findViewById<TextView>(R.id.textDeviceId)
        val inputLicenseKey = rootView.findViewById<EditText>(R.id.inputLicenseKey)
        val textActivationStatus = rootView.findViewById<TextView>(R.id.textStatus)
        val buttonActivate = rootView.findViewById<Button>(R.id.buttonActivate)
        val buttonCancel = rootView.findViewById<Button>(R.id.buttonCancel)
        val textPurchaseLink = rootView.findViewById<TextView>(R.id.textPurchaseLink)

        // Display short device ID
        textDeviceIdValue?.text = voiceLicenseManager.getShortDeviceId()

        // setCancelable(true) lets the back key close the dialog as well as the Cancel button.
        val dialog = AlertDialog.Builder(activity).setView(rootView).setCancelable(true).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        textPurchaseLink?.setOnClickListener(VoiceLicenseClickListener(this, 0))

        buttonCancel?.setOnClickListener {
            dialog.dismiss()
        }

        buttonActivate?.setOnClickListener(SidebarVoiceTextClickListener(inputLicenseKey, textActivationStatus, buttonActivate, this, dialog))

        dialog.show()
        DialogHelper.applyImmersiveModeToDialog(dialog)
    }

    // ==================== Purchase Dialog ====================

    /**
     * Show purchase dialog with QR code and device ID.
     * @param showExpiredNotice If true, shows prominent trial expired notification
     */
    fun showPurchaseDialog(showExpiredNotice: Boolean = false) {
        // The URL is fetched once and used for both the QR image and the browser button, so both
        // point at the same target.
        val shortDeviceId = voiceLicenseManager.getShortDeviceId()
        val purchaseUrl = voiceLicenseManager.getPurchaseUrl()

        val rootView = activity.layoutInflater.inflate(R.layout.dialog_purchase_voice, null)

        val trialExpiredNotice = rootView.findViewById<LinearLayout>(R.id.trialExpiredNotice)
        val imageQrCode = rootView.findViewById<ImageView>(R.id.imageQrCode)
        val textDeviceId = rootView.findViewById<TextView>(R.id.textDeviceId)
        val buttonCancel = rootView.findViewById<Button>(R.id.buttonCancel)
        val buttonReloadApp = rootView.findViewById<Button>(R.id.buttonReloadApp)
        val buttonOpenBrowser = rootView.findViewById<Button>(R.id.buttonOpenBrowser)
        val textEnterKeyManually = rootView.findViewById<TextView>(R.id.textEnterKeyManually)

        // Show trial expired notice if coming from expired trial
        if (showExpiredNotice && trialExpiredNotice != null) {
            // The notice keeps its layout visibility unless the flag is set and the view exists.
            trialExpiredNotice.visibility = View.VISIBLE
        }

        // Generate QR code
        val qrBitmap = QrCodeGenerator.generateQrCode(purchaseUrl, 512)
        // When the generator, asked for size 512, returns null, the image view is hidden rather
        // than left empty; the browser button still offers the same URL.
        if (qrBitmap != null) {
            imageQrCode?.setImageBitmap(qrBitmap)
        } else {
            imageQrCode?.visibility = View.GONE
        }

        // Display short device ID
        textDeviceId?.text = shortDeviceId

        val dialog = AlertDialog.Builder(activity).setView(rootView).setCancelable(true).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        buttonCancel?.setOnClickListener {
            dialog.dismiss()
        }

        // Ask the server whether a license exists for this device, restart if so
        buttonReloadApp?.setOnClickListener { onCheckLicenseClick(buttonReloadApp, this, dialog, it) }

        buttonOpenBrowser?.setOnClickListener { onOpenPurchaseUrlClick(purchaseUrl, this, it) }

        textEnterKeyManually?.setOnClickListener(VoiceLicenseButtonClickListener(dialog, this, 0))

        dialog.show()
        DialogHelper.applyImmersiveModeToDialog(dialog)
    }

    /**
     * Convenience method for showing purchase dialog from trial expired notification
     */
    fun showTrialExpiredDialog() {
        // The only difference from showPurchaseDialog's default is the visible expired notice.
        showPurchaseDialog(showExpiredNotice = true)
    }

    // ==================== Voice Toggle Handling ====================

    /**
     * Handle voice toggle - checks license before enabling
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun handleVoiceToggle(switchVoiceCommands: Switch, onSuccess: () -> Unit) {
        // The switch's checked state decides the direction: if it is checked, this call turns
        // voice off with no license check.
        val currentVoiceState = switchVoiceCommands.isChecked

        // Always allow disabling
        if (currentVoiceState) {
            // Every dependent section is told false, including the license row, and no server call
            // is made.
            switchVoiceCommands.isChecked = false
            halitePrefs.voiceEnabled = false
            Log.i(TAG, "🎤 Voice commands = false")
            onVoiceEnabledChanged?.invoke(false)
            updateAudioSectionVisibility?.invoke(false)
            updateShowResponsesEnabled?.invoke(false)
            updateVoiceLicenseDisplayCallback?.invoke(false)
            return
        }

        // Check license status before enabling
        when (voiceLicenseManager.getLicenseStatus().status) {
            // ACTIVE and TRIAL_ACTIVE enable voice at once from the local status, with no server
            // call.
            VoiceLicenseManager.LicenseStatus.Status.ACTIVE -> {
                // Paid license active - enable
                enableVoiceAfterCheck(switchVoiceCommands, onSuccess)
            }

            VoiceLicenseManager.LicenseStatus.Status.TRIAL_ACTIVE -> {
                // Trial active - enable
                enableVoiceAfterCheck(switchVoiceCommands, onSuccess)
            }

            // When the trial has expired locally, the server is asked again, without an email.
            // Only a successful, unexpired answer enables voice. A failed call also ends at the
            // expired dialog, unlike the trial-start path, which falls back to a local trial.
            VoiceLicenseManager.LicenseStatus.Status.TRIAL_EXPIRED -> {
                // Local cache says expired, but check server - trial might have been extended
                Log.i(TAG, "🎤 Trial expired locally, checking server for extension...")

                // The launch runs on the main dispatcher, so enableVoiceAfterCheck and the dialog
                // can touch views directly inside it.
                scope.launch {
                    val checkResult = voiceLicenseManager.startTrialOnServer()

                    if (checkResult.success && !checkResult.isExpired) {
                        // Trial was extended on the server
                        Log.i(TAG, "🎤 Trial was extended! Enabling voice...")
                        enableVoiceAfterCheck(switchVoiceCommands, onSuccess)
                    } else {
                        // Still expired on server
                        showTrialExpiredDialog()
                    }
                }
            }

            // The order matters: a paid license is tried before a trial, so a device that has both
            // comes up as licensed.
            VoiceLicenseManager.LicenseStatus.Status.NONE -> {
                // No local data - might be a fresh install but device already has trial on server
                Log.i(TAG, "🎤 No local license/trial, checking server...")

                scope.launch {
                    // First, try to recover paid license from server
                    val licenseRecovery = voiceLicenseManager.recoverLicenseFromServer()

                    if (licenseRecovery.hasLicense) {
                        // Paid license recovered!
                        Log.i(TAG, "🎤 License recovered from server!")
                        enableVoiceAfterCheck(switchVoiceCommands, onSuccess)
                        return@launch
                    }

                    // Try to recover existing trial
                    val recoveryResult = voiceLicenseManager.recoverTrialFromServer()

                    // Only an existing trial counts as recovered. A success with isNewTrial true,
                    // or a failure, falls through to the activation dialog. For example,
                    // success=true, isNewTrial=false and isExpired=true shows the expired dialog.
                    if (recoveryResult.success && !recoveryResult.isNewTrial) {
                        // Existing trial recovered
                        if (recoveryResult.isExpired) {
                            Log.i(TAG, "🎤 Trial recovered but expired")
                            showTrialExpiredDialog()
                        } else {
                            Log.i(TAG, "🎤 Trial recovered from server!")
                            enableVoiceAfterCheck(switchVoiceCommands, onSuccess)
                        }
                    } else {
                        // No existing trial - show mandatory activation
                        showVoiceActivationDialog(switchVoiceCommands, onSuccess)
                    }
                }
            }

            else -> {
                // Any other status goes straight to the activation dialog. Paths that do not call
                // enableVoiceAfterCheck leave the switch and the preference as they were, so voice
                // stays off until a dialog action enables it.
                showVoiceActivationDialog(switchVoiceCommands, onSuccess)
            }
        }
    }

    /**
     * Enable voice after license verification
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private fun enableVoiceAfterCheck(switchVoiceCommands: Switch, onSuccess: () -> Unit) {
        // This is the single enable path: the preference is set first, then the switch, then each
        // callback with true. The caller's onSuccess runs last, after every section has been
        // updated.
        Log.i(TAG, "🔧 enableVoiceAfterCheck called, setting voiceEnabled = true")
        halitePrefs.voiceEnabled = true
        switchVoiceCommands.isChecked = true
        Log.d(TAG, "🔧 Voice commands = true, switch.isChecked = ${switchVoiceCommands.isChecked}")
        onVoiceEnabledChanged?.invoke(true)
        updateAudioSectionVisibility?.invoke(true)
        updateShowResponsesEnabled?.invoke(true)
        updateVoiceLicenseDisplayCallback?.invoke(true)
        onSuccess()
    }

    // ==================== Voice Activation Dialog ====================

    /**
     * Show mandatory voice activation dialog (when no license and trial not started)
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun showVoiceActivationDialog(switch: Switch, onSuccess: () -> Unit) {
        // The dialog is built each time the toggle reaches an unlicensed state; cancelling only
        // closes it and leaves voice off.
        val rootView = activity.layoutInflater.inflate(R.layout.dialog_voice_activation, null)
        val dialog = AlertDialog.Builder(activity).setView(rootView).setCancelable(true).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Primary: Start trial
        val editEmail = rootView.findViewById<EditText>(R.id.editEmail)
        // The email field and the opt-in box are looked up now but read when the primary button is
        // pressed, so whatever is typed before the tap is what gets sent.
        val checkboxOptIn = rootView.findViewById<CheckBox>(R.id.checkboxOptIn)
        rootView.findViewById<Button>(R.id.buttonPrimary).setOnClickListener {
            onStartTrialClick(editEmail, checkboxOptIn, dialog, this, switch, it, onSuccess)
        }

        // Secondary: Activate (purchase / enter key)
        rootView.findViewById<Button>(R.id.buttonSecondary).setOnClickListener(VoiceLicenseButtonClickListener(dialog, this, 1))

        // Cancel (just dismiss)
        rootView.findViewById<TextView>(R.id.buttonCancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
        DialogHelper.applyImmersiveModeToDialog(dialog)
    }

    /**
     * Start a trial on the server, falling back to a local trial if the server call fails
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private fun startTrialOnServer(switch: Switch, onSuccess: () -> Unit, email: String? = null) {
        // The toast appears before the request starts; onTrialStartResult reports the outcome
        // later.
        Toast.makeText(activity, "Starting trial...", Toast.LENGTH_SHORT).show()

        scope.launch {
            val result = voiceLicenseManager.startTrialOnServer(email)

            // The result handler receives this instance explicitly as ui, in the same shape the
            // static listener bodies use.
            activity.runOnUiThread { onTrialStartResult(result, this@VoiceLicenseUI, switch, onSuccess) }
        }
    }

    // ==================== Restart App ====================

    /**
     * Restart the app
     */
    private fun restartApp() {
        // Builds the app's own launch intent. NEW_TASK together with CLEAR_TASK starts it in a
        // fresh task with the existing activities removed.
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
        intent?.addFlags(
            android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP or
                android.content.Intent.FLAG_ACTIVITY_NEW_TASK or
                android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
        )

        // After 500 ms the launch intent is started and the process exits with status 0, so the
        // app comes back in a new process. The delay lets queued UI work, such as the toast, run
        // first.
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            activity.startActivity(intent)
            Runtime.getRuntime().exit(0)
        }, 500)
    }

    // ==================== Trial Display ====================

    /**
     * Update voice license section visibility and display.
     * Automatically disables voice commands when trial has expired.
     * @param show true to show (when voice commands enabled), false to hide
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun updateVoiceLicenseDisplay(show: Boolean) {
        // The views are looked up from the activity on every call, so any caller can use this
        // without holding references; missing views are skipped through the null checks.
        val voiceLicenseContainer = activity.findViewById<LinearLayout>(R.id.voiceLicenseContainer)
        val textVoiceLicenseStatus = activity.findViewById<TextView>(R.id.textVoiceLicenseStatus)
        val textPurchaseNow = activity.findViewById<TextView>(R.id.textPurchaseNow)

        // Also update "Show Responses" section visibility
        updateShowResponsesEnabled?.invoke(show)

        // Hiding returns early without reading the license status.
        if (!show) {
            // Voice commands disabled - hide the section
            voiceLicenseContainer?.visibility = View.GONE
            return
        }

        // Show the license frame
        voiceLicenseContainer?.visibility = View.VISIBLE

        // The status is read from the manager on each call, and its message is shown as it is
        // before the color is chosen.
        val licenseStatus = voiceLicenseManager.getLicenseStatus()
        textVoiceLicenseStatus?.text = licenseStatus.message

        // Set click listener for Purchase Now button
        textPurchaseNow?.setOnClickListener(VoiceLicenseClickListener(this, 1))

        // An expired trial is handled before the color switch. It turns voice off everywhere,
        // colors the message and hides the purchase link, but keeps the license row visible. So a
        // call with true can still end with voice disabled.
        if (licenseStatus.status == VoiceLicenseManager.LicenseStatus.Status.TRIAL_EXPIRED) {
            Log.i(TAG, "🎤 Trial expired - auto-disabling voice")

            // Auto-disable voice toggle
            activity.findViewById<Switch>(R.id.switchVoiceCommands)?.isChecked = false
            halitePrefs.voiceEnabled = false
            onVoiceEnabledChanged?.invoke(false)
            updateAudioSectionVisibility?.invoke(false)
            // The show-responses callback already received true above; this second call with false
            // overrides it.
            updateShowResponsesEnabled?.invoke(false)

            // Show expired status
            textVoiceLicenseStatus?.setTextColor(0xFFFF5722.toInt())  // Red
            textPurchaseNow?.visibility = View.GONE
            return
        }

        when (licenseStatus.status) {
            // The literal 0xFF4CAF50 exceeds the Int range, so Kotlin types it as Long; toInt()
            // keeps the same 32 bits as the ARGB int that setTextColor expects.
            VoiceLicenseManager.LicenseStatus.Status.ACTIVE -> {
                // Paid license - green status, hide purchase link
                textVoiceLicenseStatus?.setTextColor(0xFF4CAF50.toInt())
                textPurchaseNow?.visibility = View.GONE
            }

            VoiceLicenseManager.LicenseStatus.Status.TRIAL_ACTIVE -> {
                // Active trial - gray status, show purchase link
                textVoiceLicenseStatus?.setTextColor(activity.getColor(R.color.text_secondary))
                // Only a running trial shows the purchase link; every other status hides it.
                textPurchaseNow?.visibility = View.VISIBLE
            }

            else -> {
                // Any other status - gray status, hide purchase link
                textVoiceLicenseStatus?.setTextColor(activity.getColor(R.color.text_secondary))
                textPurchaseNow?.visibility = View.GONE
            }
        }
    }
}
