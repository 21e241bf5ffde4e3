/*
 * Runs the first-run screen where the user sets the dashboard URL and then opens the dashboard,
 * with the settings sidebar shown beside it. onCreate builds the preferences, immersive mode,
 * sidebar helper and brightness manager, then wires the sidebar through a SettingsCallbacks
 * object. The companion's static handlers receive permission, URL-builder and click results with
 * the activity passed in. They write into the same lateinit views and prefs that onCreate sets up.
 * A URL counts as configured when it is non-empty and differs from
 * HalitePreferences.DEFAULT_HA_URL, and that same test drives the button text, the URL labels and
 * what the main button does.
 */
package com.qualario.Dashie.halite

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.halite.sidebar.SettingsCallbacks
import app.control.BrightnessManager
import app.immersive.ImmersiveModeController
import logging.AppLog
import app.resources2.LayoutIds
import app.resources2.ViewIds

/**
 * Setup activity for configuring the Home Assistant URL, with the settings sidebar.
 * The BETA section is hidden when BetaConfigChecker reports the beta period has ended.
 */
class HaUrlSetupActivity : ComponentActivity() {

    /**
     * Private, yet the companion handlers read it through the activity argument, since companion
     * code can reach the class's private members.
     */
    private val TAG = "HaUrlSetup"

    /**
     * These are assigned in onCreate, and the companion handlers read prefs and the views. Any
     * path that reaches them before onCreate finishes throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: HalitePreferences
    private lateinit var immersiveModeController: ImmersiveModeController
    private lateinit var sidebarHelper: SidebarSettingsHelper
    private lateinit var brightnessManager: BrightnessManager

    // UI components
    private lateinit var statusText: TextView
    private lateinit var textCurrentUrl: TextView
    private lateinit var textFullUrl: TextView
    private lateinit var getStartedButton: Button

    // Permission callbacks for sidebar settings (camera, microphone)
    private var pendingCameraPermissionCallback: ((Boolean) -> Unit)? = null
    /**
     * Each slot holds one callback at a time. A second request made before the first result
     * arrives replaces the first callback, so only the newer one is invoked.
     */
    private var pendingMicPermissionCallback: ((Boolean) -> Unit)? = null

    /**
     * As property initializers, these registrations run while the activity is constructed, which
     * meets the rule that registerForActivityResult is called before the activity reaches STARTED.
     */
    @Suppress("UNCHECKED_CAST")
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), UrlSetupCallback(this, 1) as ActivityResultCallback<Boolean>
    )

    @Suppress("UNCHECKED_CAST")
    private val micPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), UrlSetupCallback(this, 2) as ActivityResultCallback<Boolean>
    )

    @Suppress("UNCHECKED_CAST")
    private val urlBuilderLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), UrlSetupCallback(this, 0) as ActivityResultCallback<ActivityResult>
    )

    companion object {
        @JvmStatic
        fun onCameraPermissionResult(activity: HaUrlSetupActivity, granted: Boolean) {
            Log.i(activity.TAG, "Camera permission result: $granted")
            // The callback fires once and is then cleared, so a repeated result with no new
            // request does nothing.
            activity.pendingCameraPermissionCallback?.invoke(granted)
            activity.pendingCameraPermissionCallback = null
        }

        @JvmStatic
        fun onMicPermissionResult(activity: HaUrlSetupActivity, granted: Boolean) {
            Log.i(activity.TAG, "Microphone permission result: $granted")
            activity.pendingMicPermissionCallback?.invoke(granted)
            activity.pendingMicPermissionCallback = null
        }

        @JvmStatic
        fun onUrlBuilderResult(activity: HaUrlSetupActivity, result: ActivityResult) {
            activity.updateUrlDisplay()
            // Only RESULT_URL_CHANGED changes the status and button text. Any other result still
            // refreshes the URL display above, because the display update runs before this check.
            if (result.resultCode == HaUrlBuilderActivity.RESULT_URL_CHANGED) {
                Log.i(activity.TAG, "URL was changed in builder")
                // This is the same configured-URL test as updateButtonState. A builder result that
                // leaves the default or an empty URL keeps the existing status and button text.
                if (activity.prefs.haUrl.isNotEmpty() && activity.prefs.haUrl != HalitePreferences.DEFAULT_HA_URL) {
                    activity.statusText.text = "URL configured! Tap again to launch dashboard."
                    activity.getStartedButton.text = "Launch Dashboard"
                }
            }
        }

        // Buttons (DialogButtonListener kinds 1 and 2) that only close their dialog
        @JvmStatic
        fun staticCopyScriptModule(dialog: AlertDialog, view: View?) = dialog.dismiss()

        @JvmStatic
        fun staticCancelNavigation(dialog: AlertDialog, view: View?) = dialog.dismiss()

        @JvmStatic
        fun onGetStartedClick(activity: HaUrlSetupActivity, view: View?) = activity.handleGetStartedClick()

        @JvmStatic
        fun onPrivacyClick(activity: HaUrlSetupActivity, view: View?) = activity.openUrl("https://app.example/privacy")

        @JvmStatic
        fun onTermsClick(activity: HaUrlSetupActivity, view: View?) = activity.openUrl("https://app.example/terms")

        @JvmStatic
        fun onExitClick(activity: HaUrlSetupActivity, view: View?) = activity.showExitConfirmation()

        @JvmStatic
        fun onExitConfirmed(dialog: AlertDialog, activity: HaUrlSetupActivity, view: View?) {
            Log.i(activity.TAG, "Exit app confirmed")
            dialog.dismiss()
            // finishAffinity closes this activity and the activities below it in the task that
            // share its affinity.
            activity.finishAffinity()
        }

        @JvmStatic
        fun onRestartClick(dialog: AlertDialog, activity: HaUrlSetupActivity, view: View?) {
            dialog.dismiss()
            val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
            // The safe call adds the flags only when the package manager returned a launch intent.
            // The intent is then started and the current task is closed behind it.
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            activity.finishAffinity()
        }

        @JvmStatic
        fun setBetaVisibility(activity: HaUrlSetupActivity, isBeta: Boolean): Any {
            // Both lookups are nullable, so a layout without the BETA views is left untouched.
            val betaHeader = activity.findViewById<android.widget.LinearLayout>(ViewIds.sectionBetaHeader)
            val betaContent = activity.findViewById<android.widget.LinearLayout>(ViewIds.sectionBetaContent)

            if (isBeta) {
                // In the active case only the header is made visible, and the content's visibility
                // is left as it is.
                betaHeader?.visibility = View.VISIBLE
            } else {
                // Beta period ended - hide entire section
                betaHeader?.visibility = View.GONE
                betaContent?.visibility = View.GONE
                Log.i(activity.TAG, "Beta period ended - hiding BETA section")
            }
            return Unit
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_ha_url_setup)

        prefs = HalitePreferences(this)
        immersiveModeController = ImmersiveModeController(window)
        // The second argument is the stored lock-to-app preference, so the initial mode follows
        // the saved setting.
        immersiveModeController.applyImmersiveMode(true, prefs.lockToApp)
        sidebarHelper = SidebarSettingsHelper(this, prefs)

        brightnessManager = BrightnessManager(this)
        // Immersive mode is reapplied once the brightness manager reports completion.
        brightnessManager.onComplete = {
            immersiveModeController.reapply()
        }

        // Initialize views
        statusText = findViewById(ViewIds.statusText)
        textCurrentUrl = findViewById(ViewIds.textCurrentUrl)
        textFullUrl = findViewById(ViewIds.textFullUrl)
        getStartedButton = findViewById(ViewIds.getStartedButton)

        // Update version text
        val version = "2.21.2B-halite".substringBefore("-")
        val versionText = findViewById<TextView>(ViewIds.textVersion)
        versionText?.text = "v$version"

        // Display current URL
        updateUrlDisplay()

        // Setup all collapsible sections and settings
        sidebarHelper.setupCollapsibleSections()
        // The sidebar helper calls back into this activity through these overrides for URL
        // changes, lock mode, voice, restarts, brightness and permissions.
        sidebarHelper.setupAllSettings(object : SettingsCallbacks {
            override fun onUrlChangeRequested() { launchUrlBuilder() }
            override fun onLockToAppChanged(enabled: Boolean) {
                // The new value is applied at once, so there is no need to wait for the next
                // onResume or focus change.
                immersiveModeController.applyImmersiveMode(true, enabled)
            }
            override fun onVoiceEnabledChanged(enabled: Boolean) {
                updateAudioSectionVisibility(enabled)
            }
            override fun onRestartRequired(message: String) { showRestartPrompt(message) }
            override fun onManualBrightnessChanged(percent: Int) {
                // Convert percentage to a brightness level (0-10)
                val level = ((percent * 10) / 100).coerceIn(0, 10)
                Log.d(TAG, "Manual brightness: $percent% -> level $level")
                brightnessManager.setBrightnessLevel(level)
            }
            override fun hasCameraPermission(): Boolean {
                return ContextCompat.checkSelfPermission(
                    this@HaUrlSetupActivity,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            }
            override fun requestCameraPermission(onResult: (Boolean) -> Unit) {
                // The callback is stored before launching so the result handler can find it when
                // the permission result comes back.
                pendingCameraPermissionCallback = onResult
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
            override fun hasMicrophonePermission(): Boolean {
                return ContextCompat.checkSelfPermission(
                    this@HaUrlSetupActivity,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            }
            override fun getCurrentBrightness(): Int = brightnessManager.getCurrentBrightness()
            // Settings.System.canWrite reports whether the app holds the write-settings access
            // needed to change system brightness.
            override fun canWriteBrightnessSettings(): Boolean = Settings.System.canWrite(brightnessManager.context)
            override fun requestBrightnessPermission() { brightnessManager.requestWritePermission() }
        })

        // Apply initial audio section visibility based on current voice setting
        updateAudioSectionVisibility(prefs.voiceEnabled)

        // Setup beta section visibility (hidden if beta features period has ended)
        updateBetaSectionVisibility()

        // In setup mode, hide reload and clear cache buttons
        val reloadButton = findViewById<Button>(ViewIds.buttonReloadPage)
        reloadButton?.visibility = View.GONE
        val clearCacheButton = findViewById<Button>(ViewIds.buttonClearCache)
        clearCacheButton?.visibility = View.GONE

        // Button listeners
        getStartedButton.setOnClickListener(UrlSetupClickListener(this, 0))

        // Footer links
        findViewById<TextView>(ViewIds.privacyPolicyLink).setOnClickListener(UrlSetupClickListener(this, 1))
        findViewById<TextView>(ViewIds.termsOfServiceLink).setOnClickListener(UrlSetupClickListener(this, 2))

        // Exit button - show confirmation dialog
        findViewById<TextView>(ViewIds.buttonExitApp).setOnClickListener(UrlSetupClickListener(this, 3))

        // Update button state based on whether URL is configured
        updateButtonState()

        Log.i(TAG, "HaUrlSetupActivity started")

        // Request focus on the Get Started button
        getStartedButton.requestFocus()
    }

    /**
     * onResume repeats the URL refresh so that any change saved elsewhere shows up when the user
     * comes back.
     */
    override fun onResume() {
        super.onResume()
        // Re-apply immersive mode when returning from other activities (e.g., URL Builder)
        immersiveModeController.applyImmersiveMode(true, prefs.lockToApp)
        updateUrlDisplay()
        updateButtonState()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only gaining focus reapplies the mode. The system can bring bars back when a dialog or
        // another window takes focus, and losing focus needs no action.
        if (hasFocus) {
            // Re-apply immersive mode when window regains focus
            immersiveModeController.applyImmersiveMode(true, prefs.lockToApp)
        }
    }

    private fun updateButtonState() {
        // An empty URL and the default URL both count as not configured. For example, a fresh
        // install holding DEFAULT_HA_URL shows "Configure Dashboard URL".
        val hasUrl = prefs.haUrl.isNotEmpty() && prefs.haUrl != HalitePreferences.DEFAULT_HA_URL
        if (hasUrl) {
            getStartedButton.text = "Launch Dashboard"
            statusText.text = ""
            textFullUrl.text = prefs.haUrl
            // The full URL appears only when one is configured. textCurrentUrl carries the
            // shortened form from updateUrlDisplay.
            textFullUrl.visibility = View.VISIBLE
        } else {
            getStartedButton.text = "Configure Dashboard URL"
            statusText.text = "Configure your Home Assistant URL to get started"
            textFullUrl.visibility = View.GONE
        }
    }

    private fun updateUrlDisplay() {
        val url = prefs.haUrl
        val displayUrl = if (url.isNotEmpty() && url != HalitePreferences.DEFAULT_HA_URL) {
            // Shortening applies only to a configured URL, and anything else shows the placeholder
            // text.
            sidebarHelper.shortenUrl(url)
        } else {
            "Not configured"
        }
        textCurrentUrl.text = displayUrl
    }

    /**
     * Controls the visibility of the Audio section.
     * The section is hidden entirely when the Voice Assistant setting is disabled.
     */
    private fun updateAudioSectionVisibility(show: Boolean) {
        // The safe call makes this a no-op when the layout has no audio section.
        findViewById<android.widget.LinearLayout>(ViewIds.sectionAudio)?.visibility =
            if (show) View.VISIBLE else View.GONE
    }

    /**
     * Controls visibility of the BETA section.
     * If the beta feature period has ended, hide the section header and content.
     */
    private fun updateBetaSectionVisibility() {
        // The visibility change happens in the lambda, whenever BetaConfigChecker hands back its
        // result.
        BetaConfigChecker.isBetaActive(this) { isBeta -> setBetaVisibility(this, isBeta) }
    }

    private fun handleGetStartedClick() {
        // This repeats the check from updateButtonState, so the button's action matches the label
        // it shows.
        val hasUrl = prefs.haUrl.isNotEmpty() && prefs.haUrl != HalitePreferences.DEFAULT_HA_URL
        if (hasUrl) {
            launchDashboard()
        } else {
            launchUrlBuilder()
        }
    }

    private fun launchDashboard() {
        AppLog.log("Launching dashboard with URL: ", prefs.haUrl, TAG)
        // Setup is marked complete before the dashboard starts.
        prefs.isSetupComplete = true

        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK removes the existing task, so Back from the
            // dashboard does not return here. finish() then closes this instance.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }

    private fun launchUrlBuilder() {
        val intent = Intent(this, HaUrlBuilderActivity::class.java)
        // Launching through the registered launcher sends the builder's result to
        // onUrlBuilderResult.
        urlBuilderLauncher.launch(intent)
    }

    private fun openUrl(url: String) {
        // ACTION_VIEW leaves the choice of app to the system. startActivity throws
        // ActivityNotFoundException if no app can handle the URI.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    private fun showExitConfirmation() {
        val dialogView = layoutInflater.inflate(LayoutIds.dialog_confirm, null)
        val titleText = dialogView.findViewById<TextView>(ViewIds.dialogTitle)
        titleText.text = "Exit App"
        val messageText = dialogView.findViewById<TextView>(ViewIds.dialogMessage)
        messageText.text = "Are you sure you want to exit Wallboard?"

        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(true)
            .create()
        // The transparent window background lets the inflated layout's own background be the only
        // one visible.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val positiveButton = dialogView.findViewById<Button>(ViewIds.buttonPositive)
        positiveButton.text = "Exit"
        // The positive button gets a dedicated listener that takes this activity and the dialog.
        // The negative button below only dismisses.
        positiveButton.setOnClickListener(UrlSetupDialogClickListener(this, dialog))

        val negativeButton = dialogView.findViewById<Button>(ViewIds.buttonNegative)
        negativeButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }


    /**
     * This uses the same confirm layout as the exit dialog, filled with the restart message passed
     * in by the sidebar.
     */
    private fun showRestartPrompt(message: String) {
        val dialogView = layoutInflater.inflate(LayoutIds.dialog_confirm, null)
        dialogView.findViewById<TextView>(ViewIds.dialogTitle).text = "Restart Required"
        dialogView.findViewById<TextView>(ViewIds.dialogMessage).text = message

        val alertDialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(true)
            .create()
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val negativeButton = dialogView.findViewById<Button>(ViewIds.buttonNegative)
        negativeButton.text = "Later"
        negativeButton.setOnClickListener { alertDialog.dismiss() }

        val positiveButton = dialogView.findViewById<Button>(ViewIds.buttonPositive)
        positiveButton.text = "Restart Now"
        // Here the listener is built with the dialog first and the activity second, the reverse of
        // showExitConfirmation's order.
        positiveButton.setOnClickListener(UrlSetupDialogClickListener(alertDialog, this))

        alertDialog.show()
    }
}
