/*
 * Builds and keeps in sync the sidebar settings panel, binding each on-screen row to a stored
 * preference in HalitePreferences and to an action on a SettingsCallbacks object. setupAllSettings
 * runs once: it stores the callbacks, fills every switch and label from the preferences, and then
 * installs click handlers for brightness, dark/light mode, mic mute, RTSP streaming and the
 * remaining toggles and pickers. refreshAllSettings and refreshBrightnessPermissionUI can be
 * called later to re-read the preferences and permissions without reinstalling handlers. Many
 * handlers end in the companion's static functions, which each take the wiring instance, the
 * callbacks and the target views explicitly. Toggle handlers flip the switch first and treat its
 * new checked state as the value to store and report.
 */
package com.qualario.Dashie.halite.sidebar

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.SidebarSettingsHelper
import logging.AppLog
import app.resources2.DrawableRes
import app.resources2.ViewIds

/**
 * Event wiring for sidebar settings.
 * Connects SidebarSettingsHelper to UI elements and manages callbacks.
 */
class SettingsWiring(
    private val activity: Activity,
    private val halitePrefs: HalitePreferences,
    private val helper: SidebarSettingsHelper
) {

    // Stored for later permission warning refreshes
    private var settingsCallbacks: SettingsCallbacks? = null

    /**
     * Set up brightness controls with all callbacks (for onCreate)
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private fun setupBrightnessControls(callbacks: SettingsCallbacks) {
        // findViewById returns null when the id is not in the inflated layout, so every view here
        // is nullable and every use goes through ?. so a missing row is skipped instead of
        // crashing.
        val autoBrightnessSwitch = activity.findViewById<Switch>(ViewIds.switchAutoBrightness)
        val manualBrightnessItem = activity.findViewById<LinearLayout>(ViewIds.settingBrightnessManual)
        val brightnessSeekBar = activity.findViewById<SeekBar>(ViewIds.seekBarBrightness)
        val brightnessValueText = activity.findViewById<TextView>(ViewIds.textBrightnessValue)
        val brightnessAutoLabel = activity.findViewById<TextView>(ViewIds.textBrightnessAutoLabel)
        val permissionHint = activity.findViewById<TextView>(ViewIds.textEnableBrightnessControl)
        val brightnessMinusButton = activity.findViewById<ImageView>(ViewIds.buttonBrightnessMinus)
        val brightnessPlusButton = activity.findViewById<ImageView>(ViewIds.buttonBrightnessPlus)
        val brightnessControlsRow = activity.findViewById<LinearLayout>(ViewIds.brightnessControlsRow)
        val darkLightToggleButton = activity.findViewById<LinearLayout>(ViewIds.buttonDarkLightToggle)
        val brightnessAutoValue = activity.findViewById<TextView>(ViewIds.textBrightnessAutoValue)
        val brightnessAutoSettingsRow = activity.findViewById<LinearLayout>(ViewIds.brightnessAutoSettingsRow)
        val autoBrightnessSettingsBtn = activity.findViewById<Button>(ViewIds.buttonAutoBrightnessSettingsInline)

        // Logs only whether key brightness views were found, which shows at a glance which layout
        // variant is active.
        Log.i(TAG, "🔆 Brightness UI: switch=${autoBrightnessSwitch != null}, manual=${brightnessSeekBar != null}, settingsRow=${brightnessAutoSettingsRow != null}")

        // Permission is sampled once here for the initial render; the row click handler asks again
        // on every click, because the user can grant or revoke it while the panel is alive.
        val canWrite = callbacks.canWriteBrightnessSettings()

        // Update UI based on permission
        helper.updateBrightnessPermissionUI(
            canWrite,
            brightnessAutoLabel,
            autoBrightnessSwitch,
            permissionHint,
            manualBrightnessItem,
            null,
            brightnessSeekBar,
            brightnessControlsRow,
            darkLightToggleButton
        )

        // Initialize state
        // Set brightness value first
        val brightness = callbacks.getCurrentBrightness()
        // This is set before the seek bar listener is installed further down, so this initial
        // assignment does not reach onProgressChanged and does not report a manual brightness
        // change.
        brightnessSeekBar?.progress = brightness
        brightnessValueText?.text = "$brightness%"

        // Then set switch state
        autoBrightnessSwitch?.isChecked = halitePrefs.autoBrightnessEnabled

        // Update slider visibility based on auto brightness state (only if we have permission)
        if (canWrite) {
            // Skipped without write permission, leaving the layout as updateBrightnessPermissionUI
            // arranged it; the same brightness value as the seek bar is passed so the auto-value
            // label and slider agree.
            helper.updateBrightnessSliderVisibility(
                halitePrefs.autoBrightnessEnabled,
                null,
                manualBrightnessItem,
                brightnessSeekBar,
                brightnessControlsRow,
                null,
                brightnessAutoValue,
                brightness,
                brightnessAutoSettingsRow
            )
        }

        // Auto brightness toggle - clicking the row toggles, switch just reflects state
        val autoBrightnessItem = activity.findViewById<LinearLayout>(ViewIds.settingAutoBrightness)
        // The whole row is the tap target; the switch only mirrors the stored state.
        autoBrightnessItem?.setOnClickListener {
            // Check permission first
            if (!callbacks.canWriteBrightnessSettings()) {
                // Without permission the switch, the preference and the callbacks are left
                // untouched; only the permission dialog is shown and the handler returns.
                helper.showBrightnessPermissionDialog(SettingsSupplier(callbacks, 3))
                return@setOnClickListener
            }

            if (autoBrightnessSwitch != null) {
                // The switch is flipped first, and its new checked state is what is saved and
                // reported below, so the view and the preference cannot disagree after a click.
                autoBrightnessSwitch.isChecked = !autoBrightnessSwitch.isChecked
                halitePrefs.autoBrightnessEnabled = autoBrightnessSwitch.isChecked

                // Get current brightness after toggling
                val currentBrightness = callbacks.getCurrentBrightness()

                // Just update visibility, don't change slider value
                helper.updateBrightnessSliderVisibility(
                    autoBrightnessSwitch.isChecked,
                    null,
                    manualBrightnessItem,
                    brightnessSeekBar,
                    brightnessControlsRow,
                    null,
                    brightnessAutoValue,
                    currentBrightness,
                    brightnessAutoSettingsRow
                )

                val curve = halitePrefs.autoBrightnessCurve

                // Auto brightness is reported together with the stored min, max and curve, so the
                // receiver gets the full auto configuration on both enable and disable.
                callbacks.onAutoBrightnessChanged(autoBrightnessSwitch.isChecked, halitePrefs.autoBrightnessMin, halitePrefs.autoBrightnessMax, curve)

                // On disable the seek bar is reset to the brightness read after the toggle;
                // because the listener is installed by then, that change reaches onProgressChanged
                // with fromUser false, which updates the label but does not call
                // onManualBrightnessChanged.
                if (autoBrightnessSwitch.isChecked) {
                    Log.i(TAG, "🔆 Auto brightness ON")
                } else {
                    // When auto brightness turns off, reset manual slider to current brightness
                    brightnessSeekBar?.progress = currentBrightness
                    brightnessValueText?.text = "$currentBrightness%"
                    Log.i(TAG, "🔆 Auto brightness OFF, current brightness = $currentBrightness%")
                }
            }
        }

        // Auto brightness settings button
        autoBrightnessSettingsBtn?.setOnClickListener { openAutoBrightnessSettings(this, callbacks, it) }

        // Brightness adjust buttons (increment/decrement by 10%)
        brightnessMinusButton?.setOnClickListener(SeekBarClickListener(brightnessSeekBar, brightnessValueText, callbacks, 0))

        // Both step buttons share the seek bar, label and callbacks with the seek bar listener
        // below; the last argument selects the listener's behaviour.
        brightnessPlusButton?.setOnClickListener(SeekBarClickListener(brightnessSeekBar, brightnessValueText, callbacks, 1))

        // Manual brightness seek bar listener
        brightnessSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser separates drags from programmatic progress changes: every change refreshes
            // the label, but only user drags are reported, so code that sets progress must report
            // the value itself if needed.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                brightnessValueText?.text = "$progress%"
                if (fromUser) {
                    callbacks.onManualBrightnessChanged(progress)
                    Log.d(TAG, "🔆 Manual brightness: $progress%")
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Only logs the final value when the drag ends; the value was already reported on each
            // step of the drag.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Log.i(TAG, "🔆 Manual brightness set to ${seekBar?.progress}%")
            }
        })
    }

    /**
     * Set up RTSP streaming settings (camera to Home Assistant)
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private fun setupRtspSettings(callbacks: SettingsCallbacks) {
        // RTSP views; any may be null, and every use below tolerates that.
        val rtspSwitch = activity.findViewById<Switch>(ViewIds.switchRtspEnabled)
        val motionDetectionSwitch = activity.findViewById<Switch>(ViewIds.switchRtspMotionDetection)
        val resolutionValue = activity.findViewById<TextView>(ViewIds.textRtspResolution)
        val fpsValue = activity.findViewById<TextView>(ViewIds.textRtspFps)
        val urlTextView = activity.findViewById<TextView>(ViewIds.textRtspUrl)
        val hintTextView = activity.findViewById<TextView>(ViewIds.textRtspHint)
        val urlContainer = activity.findViewById<LinearLayout>(ViewIds.rtspUrlContainer)

        // Initialize state
        rtspSwitch?.isChecked = halitePrefs.rtspEnabled
        motionDetectionSwitch?.isChecked = halitePrefs.rtspMotionDetection
        // The stored resolution key is shown upper-cased, for example "720p" becomes "720P",
        // matching the text written by the resolution picker.
        resolutionValue?.text = halitePrefs.rtspResolution.uppercase()
        fpsValue?.text = "${halitePrefs.rtspFps} fps"

        // Track pending Runnable to properly manage handler messages
        val handler = Handler(Looper.getMainLooper())
        // Captured by updateRtspUi and the poll runnable, so every call from this setup shares one
        // tracked runnable; removing it cancels any poll chain that has not yet finished.
        var pendingRunnable: Runnable? = null

        @SuppressLint("SetTextI18n")
        fun updateRtspUi(rtspEnabled: Boolean, startPolling: Boolean = false) {
            // Update warning visibility based on permissions
            updateRtspWarning(callbacks)

            // Three states: enabled with the server up shows the stream URL at once, enabled with
            // the server not up shows a starting message and may poll, and disabled hides the URL
            // container; both non-polling branches cancel any pending poll.
            if (rtspEnabled && callbacks.isRtspServerRunning()) {
                // Server already running - show URL immediately
                urlTextView?.text = callbacks.getRtspStreamUrl()
                urlContainer?.visibility = View.VISIBLE
                hintTextView?.text = "Streaming to Home Assistant"
                // Cancel any pending checks
                pendingRunnable?.let { handler.removeCallbacks(it) }
            } else if (rtspEnabled) {
                // Server not yet running - show URL container with "starting" message
                urlContainer?.visibility = View.VISIBLE
                urlTextView?.text = "Connecting..."
                hintTextView?.text = "Starting stream..."

                // The click handler and the first render at setup ask for polling.
                if (startPolling) {
                    // Cancel any existing pending checks
                    pendingRunnable?.let { handler.removeCallbacks(it) }

                    // Poll until server is ready
                    var pollCount = 0
                    // The runnable reposts itself while the server is down, so one chain holds at
                    // most one pending post at a time, and removeCallbacks on the stored reference
                    // stops it.
                    val checkRunnable = object : Runnable {
                        override fun run() {
                            pollCount++
                            if (callbacks.isRtspServerRunning()) {
                                urlTextView?.text = callbacks.getRtspStreamUrl()
                                hintTextView?.text = "Streaming to Home Assistant"
                                // Update warning visibility
                                updateRtspWarning(callbacks)
                                // pollCount counts checks taken, so pollCount times 500 is the
                                // elapsed delay; a server ready at the third check logs 1500ms.
                                Log.i(TAG, "📹 RTSP server ready after ${pollCount * 500}ms")
                            } else if (pollCount < 30) { // Up to 15 seconds (500ms * 30)
                                handler.postDelayed(this, 500) // Check every 500ms
                            } else {
                                // Server failed to start
                                urlTextView?.text = "Failed to start"
                                hintTextView?.text = "Check permissions"
                                // Update warning visibility
                                updateRtspWarning(callbacks)
                                Log.w(TAG, "📹 RTSP server failed to start after 15s")
                            }
                        }
                    }
                    // Stored before posting so a toggle that arrives before the first check can
                    // still cancel this chain.
                    pendingRunnable = checkRunnable
                    handler.postDelayed(checkRunnable, 500) // First check after 500ms
                }
            } else {
                // Hide container when disabled
                urlContainer?.visibility = View.GONE
                // Disabled state: the URL container is hidden and the hint reverts to the idle
                // text.
                hintTextView?.text = "Stream camera to Home Assistant"
                // Cancel any pending checks
                pendingRunnable?.let { handler.removeCallbacks(it) }
            }
        }

        // Initial UI state; a server still starting is polled for its URL
        updateRtspUi(halitePrefs.rtspEnabled, startPolling = true)

        // RTSP enable toggle
        val rtspSettingsItem = activity.findViewById<LinearLayout>(ViewIds.settingRtspEnabled)
        // Order matters: the preference is saved and onRtspEnabledChanged is sent before the UI
        // refresh, so updateRtspWarning reads the new rtspEnabled value and the server may already
        // report running.
        rtspSettingsItem?.setOnClickListener {
            if (rtspSwitch != null) {
                rtspSwitch.isChecked = !rtspSwitch.isChecked
                halitePrefs.rtspEnabled = rtspSwitch.isChecked
                callbacks.onRtspEnabledChanged(rtspSwitch.isChecked)

                // Update URL display and icon based on new state
                updateRtspUi(rtspSwitch.isChecked, startPolling = true)

                AppLog.logValue("📹 RTSP streaming = ", TAG, rtspSwitch.isChecked)
            }
        }

        // Resolution picker
        val resolutionSettingsItem = activity.findViewById<LinearLayout>(ViewIds.settingRtspResolution)
        // The resolution and FPS rows share one listener class and differ only by label view and
        // selector value.
        resolutionSettingsItem?.setOnClickListener(SettingsActionClickListener(this, resolutionValue, callbacks, 4))

        // FPS picker
        val fpsSettingsItem = activity.findViewById<LinearLayout>(ViewIds.settingRtspFps)
        fpsSettingsItem?.setOnClickListener(SettingsActionClickListener(this, fpsValue, callbacks, 5))

        // Motion detection toggle
        val motionDetectionSettingsItem = activity.findViewById<LinearLayout>(ViewIds.settingRtspMotionDetection)
        // The motion detection row reuses the shared switch listener, given this wiring and the
        // callbacks so the click can update both the preference and the receiver.
        motionDetectionSettingsItem?.setOnClickListener(SettingsSwitchClickListener(motionDetectionSwitch, this, callbacks, 5))
    }

    /**
     * Show RTSP FPS picker dialog
     */
    private fun showRtspFpsPicker(fpsValueTextView: TextView?, callback: (Int) -> Any?) {
        // options and fpsValues are parallel arrays: the index the dialog reports is looked up in
        // fpsValues for the stored number.
        val options = arrayOf<CharSequence>("10 fps (Low CPU)", "15 fps (Balanced)", "24 fps", "30 fps (High quality)")
        val fpsValues = intArrayOf(10, 15, 24, 30)

        // An unknown stored rate, for example 20, gives indexOf -1, which coerceAtLeast turns into
        // 0, so the first row (10 fps) is preselected.
        val currentIndex = fpsValues.indexOf(halitePrefs.rtspFps).coerceAtLeast(0)

        AlertDialog.Builder(activity)
            .setTitle("Frame Rate")
            .setSingleChoiceItems(options, currentIndex) { dialog, which ->
                fpsValueTextView?.text = "${fpsValues[which]} fps"
                // The label is updated before the callback runs, and the dialog closes immediately
                // on selection, with no separate confirm step.
                callback(fpsValues[which])
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Show RTSP resolution picker dialog
     */
    private fun showRtspResolutionPicker(resolutionValueTextView: TextView?, callback: (String) -> Any?) {
        // Display strings and stored keys are parallel; the VGA row stores "480p".
        val options = arrayOf<CharSequence>("VGA (640x480)", "720p (1280x720)", "1080p (1920x1080)")
        val values = arrayOf("480p", "720p", "1080p")
        // A stored key not in values preselects the first row, in the same way as the FPS picker.
        val currentIndex = values.indexOf(halitePrefs.rtspResolution).coerceAtLeast(0)

        AlertDialog.Builder(activity)
            .setTitle("Stream Resolution")
            .setSingleChoiceItems(options, currentIndex) { dialog, which ->
                resolutionValueTextView?.text = values[which].uppercase()
                callback(values[which])
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Update the motion wake camera mode warning visibility.
     * Shows warning when camera mode is selected but permission not granted.
     */
    private fun updateMotionWakeWarning(callbacks: SettingsCallbacks) {
        val warningIcon = activity.findViewById<TextView>(ViewIds.iconMotionWakeWarning)
        // The warning applies only when the motion wake mode is exactly "camera"; any other mode
        // hides the icon whatever the camera permission.
        val needsWarning = halitePrefs.motionWakeMode == "camera" && !callbacks.hasCameraPermission()

        warningIcon?.visibility = if (needsWarning) View.VISIBLE else View.GONE
        if (needsWarning) {
            Log.w(TAG, "⚠️ Motion wake camera mode enabled but camera permission not granted")
        }
    }

    /**
     * Update the RTSP streaming warning visibility.
     * Shows warning when RTSP is enabled but permission(s) not granted.
     */
    private fun updateRtspWarning(callbacks: SettingsCallbacks) {
        val warningIcon = activity.findViewById<TextView>(ViewIds.iconCameraStreamingWarning)
        val hasCameraPermission = callbacks.hasCameraPermission()
        val hasMicrophonePermission = callbacks.hasMicrophonePermission()
        // The enabled flag is read from the preferences, not passed in, so callers must store
        // rtspEnabled before calling; missing either camera or microphone permission is enough to
        // show the icon.
        val needsWarning = halitePrefs.rtspEnabled && (!hasCameraPermission || !hasMicrophonePermission)

        warningIcon?.visibility = if (needsWarning) View.VISIBLE else View.GONE
        if (needsWarning) {
            Log.w(TAG, "⚠️ RTSP enabled but missing permissions (camera=$hasCameraPermission, mic=$hasMicrophonePermission)")
        }
    }

    /**
     * Set up dark/light mode toggle button
     */
    private fun setupDarkLightModeToggle(callbacks: SettingsCallbacks) {
        val darkLightToggleButton = activity.findViewById<LinearLayout>(ViewIds.buttonDarkLightToggle)
        val darkLightText = activity.findViewById<TextView>(ViewIds.textDarkLightMode)
        val brightnessIcon = activity.findViewById<ImageView>(ViewIds.iconDarkLightMode)

        // Check permission first
        val canWrite = callbacks.canWriteSecureSettings()
        // Manufacturer matching ignores case; a match disables the toggle entirely before the dark
        // mode state is read.
        val isAmazonDevice = Build.MANUFACTURER.equals("Amazon", ignoreCase = true)

        Log.i(TAG, "🌓 Dark mode permission check: canWriteSecureSettings=$canWrite, isAmazon=$isAmazonDevice, manufacturer=${Build.MANUFACTURER}")

        // Amazon devices don't support dark mode - always show brightness icon and no interaction
        if (isAmazonDevice) {
            // On that manufacturer the row keeps a fixed icon, hides its label and drops its
            // listener and focus, so taps do nothing.
            brightnessIcon?.setImageResource(DrawableRes.ic_brightness)
            darkLightText?.visibility = View.GONE
            darkLightToggleButton?.isClickable = false
            darkLightToggleButton?.isFocusable = false
            darkLightToggleButton?.setOnClickListener(null)
            Log.i(TAG, "🌓 Amazon device detected - showing brightness icon only (dark mode not supported)")
            return
        }

        // Get current dark mode state
        val isDarkModeEnabled = callbacks.isSystemDarkMode()
        // The label shows the system dark mode state as read now, not a stored preference.
        updateDarkLightLabel(darkLightText, isDarkModeEnabled)

        Log.i(TAG, "🌓 Dark mode current state: $isDarkModeEnabled, canWrite=$canWrite")

        // Set up toggle handler
        darkLightToggleButton?.setOnClickListener(SettingsActionClickListener(callbacks, this, darkLightText))
    }

    /**
     * Set up microphone mute button
     */
    private fun setupMicMuteButton(callbacks: SettingsCallbacks) {
        val micMuteButton = activity.findViewById<ImageView>(ViewIds.buttonMicMute)

        // Local helper shared by the initial render and the click handler so both choose the icon
        // the same way.
        fun updateMicMuteIcon(muted: Boolean) {
            val iconRes = if (muted) DrawableRes.ic_mic_off else DrawableRes.ic_mic_on
            micMuteButton?.setImageResource(iconRes)
        }

        // Initialize icon state
        updateMicMuteIcon(halitePrefs.micMuted)

        // Set up toggle handler
        micMuteButton?.setOnClickListener {
            // The preference is flipped first and then read back for the icon, the callback and
            // the log, so all three see the same value.
            halitePrefs.micMuted = !halitePrefs.micMuted
            updateMicMuteIcon(halitePrefs.micMuted)
            callbacks.onMicMutedChanged(halitePrefs.micMuted)
            AppLog.logValue("🎤 Microphone muted = ", TAG, halitePrefs.micMuted)
        }
    }

    /**
     * Refresh all settings UI to match current state (for onResume)
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun refreshAllSettings() {
        // Re-reads the same views and preferences as setupAllSettings but installs no listeners,
        // so it is safe to call repeatedly once setup has run.
        val keepScreenOnSwitch = activity.findViewById<Switch>(ViewIds.switchKeepScreenOn)
        val startOnBootSwitch = activity.findViewById<Switch>(ViewIds.switchStartOnBoot)
        val voiceCommandsSwitch = activity.findViewById<Switch>(ViewIds.switchVoiceCommands)
        val responseHandlingValue = activity.findViewById<TextView>(ViewIds.textResponseHandlingValue)
        val apiEnabledSwitch = activity.findViewById<Switch>(ViewIds.switchApiEnabled)
        val micMuteButton = activity.findViewById<ImageView>(ViewIds.buttonMicMute)
        val sampleCollectionSwitch = activity.findViewById<Switch>(ViewIds.switchSampleCollection)
        val dashboardTelemetrySwitch = activity.findViewById<Switch>(ViewIds.switchDashboardTelemetry)
        val interactionPrioritySwitch = activity.findViewById<Switch>(ViewIds.switchInteractionPriority)
        val hideSidebarSwitch = activity.findViewById<Switch>(ViewIds.switchHideSidebar)
        val hideHeaderSwitch = activity.findViewById<Switch>(ViewIds.switchHideHeader)
        val screensaverValue = activity.findViewById<TextView>(ViewIds.textScreensaverTimeout)
        val changeUrlValue = activity.findViewById<TextView>(ViewIds.textCurrentUrl)
        val apiPasswordValue = activity.findViewById<TextView>(ViewIds.textApiPassword)
        val motionWakeValue = activity.findViewById<TextView>(ViewIds.textMotionWakeMode)

        keepScreenOnSwitch?.isChecked = halitePrefs.keepScreenOn
        startOnBootSwitch?.isChecked = halitePrefs.startOnBoot
        voiceCommandsSwitch?.isChecked = halitePrefs.voiceEnabled
        responseHandlingValue?.text = helper.formatResponseHandling(halitePrefs.responseHandling)
        apiEnabledSwitch?.isChecked = halitePrefs.apiEnabled
        // Uses the same muted-to-icon mapping as setupMicMuteButton.
        micMuteButton?.setImageResource(if (halitePrefs.micMuted) DrawableRes.ic_mic_off else DrawableRes.ic_mic_on)
        sampleCollectionSwitch?.isChecked = halitePrefs.sampleCollectionEnabled
        dashboardTelemetrySwitch?.isChecked = halitePrefs.dashboardTelemetryEnabled
        interactionPrioritySwitch?.isChecked = halitePrefs.interactionPriorityEnabled
        hideSidebarSwitch?.isChecked = halitePrefs.hideSidebar
        hideHeaderSwitch?.isChecked = halitePrefs.hideTabs
        screensaverValue?.text = helper.formatScreensaverDisplay(halitePrefs.screensaverTimeout, halitePrefs.screensaverMode)
        changeUrlValue?.text = helper.shortenUrl(halitePrefs.haUrl)
        apiPasswordValue?.text = helper.formatApiPassword(halitePrefs.apiPassword)
        motionWakeValue?.text = helper.formatMotionWakeMode(halitePrefs.motionWakeMode)

        // Update dynamic visibility
        helper.updateApiPasswordVisibility(halitePrefs.apiEnabled)
        helper.updateAudioSectionVisibility(halitePrefs.voiceEnabled)
        helper.updateShowResponsesEnabled(halitePrefs.voiceEnabled)
        // These two displays are refreshed here as well, because they are not covered by the
        // preference fields above.
        helper.updateWakeWordModelDisplay()
        helper.updateVoiceLicenseDisplay(halitePrefs.voiceEnabled)

        // Update dark/light mode display
        helper.getSystemDarkMode?.let { checkDarkMode ->
            val isDarkMode = checkDarkMode()
            val textDarkLightMode = activity.findViewById<TextView>(ViewIds.textDarkLightMode)
            textDarkLightMode?.text = if (isDarkMode) "Dark" else "Light"
        }

        // Update motion wake warning based on camera permission
        settingsCallbacks?.let { updateMotionWakeWarning(it) }

        // Update RTSP warning based on camera/mic permissions
        settingsCallbacks?.let { updateRtspWarning(it) }
    }

    /**
     * Refresh brightness-related UI after permission is granted/denied
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun refreshBrightnessPermissionUI(canWrite: Boolean, currentBrightness: Int) {
        // Re-runs the permission layout without touching listeners, so it can follow a permission
        // result at any time after setup.
        val autoBrightnessSwitch = activity.findViewById<Switch>(ViewIds.switchAutoBrightness)
        val manualBrightnessItem = activity.findViewById<LinearLayout>(ViewIds.settingBrightnessManual)
        val brightnessSeekBar = activity.findViewById<SeekBar>(ViewIds.seekBarBrightness)
        val brightnessValueText = activity.findViewById<TextView>(ViewIds.textBrightnessValue)
        val brightnessAutoLabel = activity.findViewById<TextView>(ViewIds.textBrightnessAutoLabel)
        val permissionHint = activity.findViewById<TextView>(ViewIds.textEnableBrightnessControl)
        val brightnessControlsRow = activity.findViewById<LinearLayout>(ViewIds.brightnessControlsRow)
        val darkLightToggleButton = activity.findViewById<LinearLayout>(ViewIds.buttonDarkLightToggle)
        val brightnessAutoValue = activity.findViewById<TextView>(ViewIds.textBrightnessAutoValue)
        val brightnessAutoSettingsRow = activity.findViewById<LinearLayout>(ViewIds.brightnessAutoSettingsRow)

        // Update UI based on permission state
        helper.updateBrightnessPermissionUI(
            canWrite,
            brightnessAutoLabel,
            autoBrightnessSwitch,
            permissionHint,
            manualBrightnessItem,
            null,
            brightnessSeekBar,
            brightnessControlsRow,
            darkLightToggleButton
        )

        // Update if we now have permission
        if (canWrite) {
            // The slider and label are only moved when permission is present; otherwise they keep
            // their last values.
            brightnessSeekBar?.progress = currentBrightness
            brightnessValueText?.text = "$currentBrightness%"

            // Show slider in auto settings row when permission granted
            helper.updateBrightnessSliderVisibility(
                halitePrefs.autoBrightnessEnabled,
                null,
                manualBrightnessItem,
                brightnessSeekBar,
                brightnessControlsRow,
                null,
                brightnessAutoValue,
                currentBrightness,
                brightnessAutoSettingsRow
            )
        }
    }

    /**
     * Set up all settings handlers with SettingsCallbacks object
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun setupAllSettings(callbacks: SettingsCallbacks) {
        // Store callbacks for later use (e.g., motion wake permission checks)
        this.settingsCallbacks = callbacks
        // The helper gets the same callbacks so dialogs it shows can call back without going
        // through this class.
        helper.settingsCallbacks = callbacks

        // Connect wake word/STT callback to voice command switch
        helper.onVoiceEnabledChanged = { enabled -> onVoiceEnabledToggled(callbacks, enabled) }

        // Same view set as refreshAllSettings; initial values are applied here before any click
        // handler exists.
        val keepScreenOnSwitch = activity.findViewById<Switch>(ViewIds.switchKeepScreenOn)
        val startOnBootSwitch = activity.findViewById<Switch>(ViewIds.switchStartOnBoot)
        val voiceCommandsSwitch = activity.findViewById<Switch>(ViewIds.switchVoiceCommands)
        val responseHandlingValue = activity.findViewById<TextView>(ViewIds.textResponseHandlingValue)
        val apiEnabledSwitch = activity.findViewById<Switch>(ViewIds.switchApiEnabled)
        val sampleCollectionSwitch = activity.findViewById<Switch>(ViewIds.switchSampleCollection)
        val dashboardTelemetrySwitch = activity.findViewById<Switch>(ViewIds.switchDashboardTelemetry)
        val interactionPrioritySwitch = activity.findViewById<Switch>(ViewIds.switchInteractionPriority)
        val hideSidebarSwitch = activity.findViewById<Switch>(ViewIds.switchHideSidebar)
        val hideHeaderSwitch = activity.findViewById<Switch>(ViewIds.switchHideHeader)
        val screensaverValue = activity.findViewById<TextView>(ViewIds.textScreensaverTimeout)
        val changeUrlValue = activity.findViewById<TextView>(ViewIds.textCurrentUrl)
        val apiPasswordValue = activity.findViewById<TextView>(ViewIds.textApiPassword)
        val motionWakeValue = activity.findViewById<TextView>(ViewIds.textMotionWakeMode)

        // Initialize state
        keepScreenOnSwitch?.isChecked = halitePrefs.keepScreenOn
        startOnBootSwitch?.isChecked = halitePrefs.startOnBoot
        voiceCommandsSwitch?.isChecked = halitePrefs.voiceEnabled
        responseHandlingValue?.text = helper.formatResponseHandling(halitePrefs.responseHandling)
        apiEnabledSwitch?.isChecked = halitePrefs.apiEnabled
        sampleCollectionSwitch?.isChecked = halitePrefs.sampleCollectionEnabled
        dashboardTelemetrySwitch?.isChecked = halitePrefs.dashboardTelemetryEnabled
        interactionPrioritySwitch?.isChecked = halitePrefs.interactionPriorityEnabled
        hideSidebarSwitch?.isChecked = halitePrefs.hideSidebar
        hideHeaderSwitch?.isChecked = halitePrefs.hideTabs
        screensaverValue?.text = helper.formatScreensaverDisplay(halitePrefs.screensaverTimeout, halitePrefs.screensaverMode)
        changeUrlValue?.text = helper.shortenUrl(halitePrefs.haUrl)
        apiPasswordValue?.text = helper.formatApiPassword(halitePrefs.apiPassword)
        motionWakeValue?.text = helper.formatMotionWakeMode(halitePrefs.motionWakeMode)

        // Update dynamic visibility
        helper.updateApiPasswordVisibility(halitePrefs.apiEnabled)
        // Audio section visibility and response handling availability both follow the voice
        // enabled flag.
        helper.updateAudioSectionVisibility(halitePrefs.voiceEnabled)
        helper.updateShowResponsesEnabled(halitePrefs.voiceEnabled)

        // Update motion wake warning based on camera permission
        updateMotionWakeWarning(callbacks)

        // Update RTSP warning based on camera/mic permissions
        updateRtspWarning(callbacks)

        // Set up brightness controls
        setupBrightnessControls(callbacks)

        // Set up dark/light mode toggle
        setupDarkLightModeToggle(callbacks)

        // === Click handlers ===

        // Keep screen on - clicking the row toggles, switch just reflects state
        val keepScreenOnItem = activity.findViewById<LinearLayout>(ViewIds.settingKeepScreenOn)
        // Each row listener gets its switch, this wiring, the callbacks and a selector value; the
        // selector distinguishes rows that share one listener class.
        keepScreenOnItem?.setOnClickListener(SettingsSwitchClickListener(keepScreenOnSwitch, this, callbacks, 9))

        // Screensaver timeout - opens picker
        val screensaverItem = activity.findViewById<LinearLayout>(ViewIds.settingScreensaverTimeout)
        screensaverItem?.setOnClickListener(SettingsActionClickListener(this, screensaverValue, callbacks, 0))

        // Motion wake mode - opens picker
        val motionWakeItem = activity.findViewById<LinearLayout>(ViewIds.settingMotionWake)
        motionWakeItem?.setOnClickListener(SettingsActionClickListener(this, motionWakeValue, callbacks, 1))

        // Start on boot - clicking the row toggles, switch just reflects state
        val startOnBootItem = activity.findViewById<LinearLayout>(ViewIds.settingStartOnBoot)
        // The same listener class serves start on boot, voice, sample collection, telemetry,
        // interaction priority, API and the hide options, each with its own selector value.
        startOnBootItem?.setOnClickListener(SettingsSwitchClickListener(startOnBootSwitch, this, callbacks, 0))

        // Voice commands (wake word) - the helper decides how the toggle proceeds
        val voiceCommandsItem = activity.findViewById<LinearLayout>(ViewIds.settingVoiceCommands)
        voiceCommandsItem?.setOnClickListener(SettingsSwitchClickListener(voiceCommandsSwitch, this, callbacks, 1))

        // Response handling - opens picker
        val responseHandlingItem = activity.findViewById<LinearLayout>(ViewIds.settingResponseHandling)
        responseHandlingItem?.setOnClickListener(SettingsActionClickListener(this, responseHandlingValue, callbacks, 2))

        // Microphone mute button
        setupMicMuteButton(callbacks)

        // Sample collection opt-in - enabling asks for consent first, disabling is immediate
        val sampleCollectionItem = activity.findViewById<LinearLayout>(ViewIds.settingSampleCollection)
        sampleCollectionItem?.setOnClickListener(SettingsSwitchClickListener(sampleCollectionSwitch, this, callbacks, 2))

        // Dashboard telemetry opt-in - enabling asks for consent first, disabling is immediate
        val dashboardTelemetryItem = activity.findViewById<LinearLayout>(ViewIds.settingDashboardTelemetry)
        dashboardTelemetryItem?.setOnClickListener(SettingsSwitchClickListener(dashboardTelemetrySwitch, this, callbacks, 3))

        // Interaction priority - clicking the row toggles, switch just reflects state
        val interactionPriorityItem = activity.findViewById<LinearLayout>(ViewIds.settingInteractionPriority)
        interactionPriorityItem?.setOnClickListener(SettingsSwitchClickListener(interactionPrioritySwitch, this, callbacks, 4))

        // Initialize wake word model display
        helper.updateWakeWordModelDisplay()

        // Change URL - opens URL dialog
        val changeUrlItem = activity.findViewById<LinearLayout>(ViewIds.settingChangeUrl)
        // URL editing is left entirely to the callbacks; no preference is changed here.
        changeUrlItem?.setOnClickListener {
            callbacks.onUrlChangeRequested()
        }

        // API enabled toggle - clicking the row toggles, switch just reflects state
        val apiEnabledItem = activity.findViewById<LinearLayout>(ViewIds.settingApiEnabled)
        apiEnabledItem?.setOnClickListener(SettingsSwitchClickListener(apiEnabledSwitch, this, callbacks, 6))

        // API password - opens password dialog
        val apiPasswordItem = activity.findViewById<LinearLayout>(ViewIds.settingApiPassword)
        // The password dialog belongs to the helper; the label refresh after a change is not done
        // in this handler.
        apiPasswordItem?.setOnClickListener {
            helper.showApiPasswordDialog()
        }

        // Hide sidebar - clicking the row toggles, switch just reflects state
        val hideSidebarItem = activity.findViewById<LinearLayout>(ViewIds.settingHideSidebar)
        hideSidebarItem?.setOnClickListener(SettingsSwitchClickListener(hideSidebarSwitch, this, callbacks, 7))

        // Hide header - clicking the row toggles, switch just reflects state
        val hideHeaderItem = activity.findViewById<LinearLayout>(ViewIds.settingHideHeader)
        hideHeaderItem?.setOnClickListener(SettingsSwitchClickListener(hideHeaderSwitch, this, callbacks, 8))

        // Setup device ID display
        helper.setupDeviceIdDisplay()

        // Update voice license section display
        helper.updateVoiceLicenseDisplay(halitePrefs.voiceEnabled)

        // Setup RTSP streaming settings (camera to Home Assistant)
        setupRtspSettings(callbacks)

        // Reaching this log means every handler above was installed, including rows whose views
        // were absent.
        Log.i(TAG, "All settings handlers configured")
    }

    /**
     * The companion functions take the wiring explicitly, which lets them reach its private
     * preferences and helper.
     */
    companion object {
        private const val TAG = "SettingsWiring"

        /**
         * Shared by setupDarkLightModeToggle and toggleDarkMode so both produce the same label
         * text.
         */
        private fun updateDarkLightLabel(label: TextView?, isDarkMode: Boolean) {
            label?.text = if (isDarkMode) "Dark" else "Light"
        }

        /**
         * Returns Unit typed as Any so it can serve where a value-returning function is expected.
         */
        @JvmStatic
        fun requestBrightnessPermission(callbacks: SettingsCallbacks): Any {
            callbacks.requestBrightnessPermission()
            return Unit
        }

        /**
         * Opens the helper's auto brightness dialog; the clicked view is not read.
         */
        @JvmStatic
        fun openAutoBrightnessSettings(wiring: SettingsWiring, callbacks: SettingsCallbacks, view: View?) {
            wiring.helper.showAutoBrightnessSettingsDialog(callbacks)
        }

        /**
         * Rounds the current value to the nearest ten, then steps down by ten and clamps to 0 to
         * 100; 47 becomes 50 then 40, 3 becomes 0 then -10 and is clamped to 0, and with no seek
         * bar 50 is assumed, giving 40.
         */
        @JvmStatic
        fun decreaseManualBrightness(seekBar: SeekBar?, label: TextView?, callbacks: SettingsCallbacks, view: View?) {
            val current = seekBar?.progress ?: 50
            val newValue = ((current + 5) / 10 * 10 - 10).coerceIn(0, 100)
            // Setting progress reaches onProgressChanged with fromUser false, which does not
            // report the change, so the new value is reported explicitly below.
            seekBar?.progress = newValue
            label?.text = "$newValue%"
            callbacks.onManualBrightnessChanged(newValue)
            Log.i(TAG, "🔆 Brightness -: $current% -> $newValue%")
        }

        /**
         * Same rounding, stepping up: 47 becomes 50 then 60, and 95 becomes 100 then 110, clamped
         * to 100.
         */
        @JvmStatic
        fun increaseManualBrightness(seekBar: SeekBar?, label: TextView?, callbacks: SettingsCallbacks, view: View?) {
            val current = seekBar?.progress ?: 50
            val newValue = ((current + 5) / 10 * 10 + 10).coerceIn(0, 100)
            seekBar?.progress = newValue
            label?.text = "$newValue%"
            callbacks.onManualBrightnessChanged(newValue)
            Log.i(TAG, "🔆 Brightness +: $current% -> $newValue%")
        }

        /**
         * Stores the resolution before notifying, so the receiver can read the new value from the
         * preferences.
         */
        @JvmStatic
        fun onRtspResolutionSelected(callbacks: SettingsCallbacks, wiring: SettingsWiring, resolution: String): Any {
            wiring.halitePrefs.rtspResolution = resolution
            callbacks.onRtspResolutionChanged(resolution)
            Log.i(TAG, "📹 RTSP resolution = $resolution")
            return Unit
        }

        /**
         * The picker's selection goes through a SettingsInvoker built from this wiring and the
         * callbacks.
         */
        @JvmStatic
        fun openRtspResolutionPicker(callbacks: SettingsCallbacks, wiring: SettingsWiring, label: TextView?, view: View?) {
            wiring.showRtspResolutionPicker(label, SettingsInvoker(wiring, callbacks, 0))
        }

        /**
         * Stores the rate before notifying, as for resolution.
         */
        @JvmStatic
        fun onRtspFpsSelected(wiring: SettingsWiring, callbacks: SettingsCallbacks, fps: Int): Any {
            wiring.halitePrefs.rtspFps = fps
            callbacks.onRtspFpsChanged(fps)
            Log.i(TAG, "📹 RTSP FPS = $fps")
            return Unit
        }

        @JvmStatic
        fun openRtspFpsPicker(callbacks: SettingsCallbacks, wiring: SettingsWiring, label: TextView?, view: View?) {
            wiring.showRtspFpsPicker(label, SettingsInvoker(wiring, callbacks, 2))
        }

        /**
         * Same flip-then-store pattern as the row toggles; a null switch makes the click a no-op.
         */
        @JvmStatic
        fun toggleRtspMotionDetection(switchView: Switch?, wiring: SettingsWiring, callbacks: SettingsCallbacks, view: View?) {
            if (switchView != null) {
                switchView.isChecked = !switchView.isChecked
                wiring.halitePrefs.rtspMotionDetection = switchView.isChecked
                callbacks.onRtspMotionDetectionChanged(switchView.isChecked)
                AppLog.logValue("📹 RTSP motion detection = ", TAG, switchView.isChecked)
            }
        }

        /**
         * Without secure-settings permission only the permission dialog appears, and the mode and
         * label stay unchanged.
         */
        @JvmStatic
        fun toggleDarkMode(callbacks: SettingsCallbacks, wiring: SettingsWiring, label: TextView?, view: View?) {
            // Check permission before toggling
            if (!callbacks.canWriteSecureSettings()) {
                wiring.helper.showDarkModePermissionDialog()
                return
            }

            // The new mode is the inverse of the system state read now, so repeated taps alternate
            // even if the system changed in between.
            val isDarkMode = callbacks.isSystemDarkMode()
            val newMode = !isDarkMode

            // Call the callback to actually toggle the system dark mode
            callbacks.onDarkModeChanged(newMode)

            // Update text immediately for responsive UI feedback
            updateDarkLightLabel(label, newMode)
            Log.i(TAG, "🌓 Dark mode toggled: $isDarkMode -> $newMode")
        }

        /**
         * Forwards the helper's voice toggle result to the callbacks; it is the target of the
         * lambda set in setupAllSettings.
         */
        @JvmStatic
        fun onVoiceEnabledToggled(callbacks: SettingsCallbacks, enabled: Boolean): Any {
            callbacks.onVoiceEnabledChanged(enabled)
            return Unit
        }

        /**
         * Flips the switch, then saves and reports its new state; a null switch means nothing
         * happens.
         */
        @JvmStatic
        fun toggleKeepScreenOn(switchView: Switch?, wiring: SettingsWiring, callbacks: SettingsCallbacks, view: View?) {
            if (switchView != null) {
                switchView.isChecked = !switchView.isChecked
                wiring.halitePrefs.keepScreenOn = switchView.isChecked
                callbacks.onKeepScreenOnChanged(switchView.isChecked)
                AppLog.logValue("🔧 Keep screen on = ", TAG, switchView.isChecked)
            }
        }

        /**
         * The picker reports timeout and mode together, and both are passed straight to the
         * callbacks.
         */
        @JvmStatic
        fun openScreensaverPicker(callbacks: SettingsCallbacks, wiring: SettingsWiring, label: TextView?, view: View?) {
            wiring.helper.showScreensaverPicker(label) { timeout, mode ->
                callbacks.onScreensaverSettingsChanged(timeout, mode)
            }
        }

        /**
         * Does not store the mode itself; the warning is recomputed after the callback, from
         * whatever motionWakeMode the preferences hold at that point.
         */
        @JvmStatic
        fun onMotionWakeModeSelected(callbacks: SettingsCallbacks, wiring: SettingsWiring, mode: String): Any {
            callbacks.onMotionWakeModeChanged(mode)
            wiring.updateMotionWakeWarning(callbacks)
            return Unit
        }

        /**
         * The label view is handed to the helper's picker along with an invoker for the selection.
         */
        @JvmStatic
        fun openMotionWakeModePicker(callbacks: SettingsCallbacks, wiring: SettingsWiring, label: TextView?, view: View?) {
            wiring.helper.showMotionWakeModePicker(label, SettingsInvoker(wiring, callbacks))
        }

        /**
         * Same flip-then-store pattern, for the start on boot preference.
         */
        @JvmStatic
        fun toggleStartOnBoot(switchView: Switch?, wiring: SettingsWiring, callbacks: SettingsCallbacks, view: View?) {
            if (switchView != null) {
                switchView.isChecked = !switchView.isChecked
                wiring.halitePrefs.startOnBoot = switchView.isChecked
                callbacks.onStartOnBootChanged(switchView.isChecked)
                AppLog.logValue("🔧 Start on boot = ", TAG, switchView.isChecked)
            }
        }

        /**
         * Always reports true; it takes no flag.
         */
        @JvmStatic
        fun enableVoiceCommands(callbacks: SettingsCallbacks): Any {
            callbacks.onVoiceEnabledChanged(true)
            return Unit
        }

        /**
         * The switch is not flipped here; the helper's handleVoiceToggle decides whether and how
         * the state changes.
         */
        @JvmStatic
        fun toggleVoiceCommands(switchView: Switch?, wiring: SettingsWiring, callbacks: SettingsCallbacks, view: View?) {
            if (switchView != null) {
                wiring.helper.handleVoiceToggle(switchView, SettingsSupplier(callbacks, 2))
            }
        }

        /**
         * The mode is stored first, and then showResponses and readResponsesAloud are read back
         * from the preferences and reported, so the order of these lines matters.
         */
        @JvmStatic
        fun onResponseHandlingSelected(callbacks: SettingsCallbacks, wiring: SettingsWiring, mode: String): Any {
            wiring.halitePrefs.responseHandling = mode
            callbacks.onShowResponsesChanged(wiring.halitePrefs.showResponses)
            callbacks.onReadResponsesAloudChanged(wiring.halitePrefs.readResponsesAloud)
            Log.i(TAG, "🔧 Response handling = $mode")
            return Unit
        }

        @JvmStatic
        fun openResponseHandlingPicker(callbacks: SettingsCallbacks, wiring: SettingsWiring, label: TextView?, view: View?) {
            wiring.helper.showResponseHandlingPicker(label, SettingsInvoker(wiring, callbacks, 3))
        }

        /**
         * Both enable functions only report true; they do not touch the switch or the preferences.
         */
        @JvmStatic
        fun enableSampleCollection(callbacks: SettingsCallbacks): Any {
            callbacks.onSampleCollectionChanged(true)
            return Unit
        }

        @JvmStatic
        fun enableDashboardTelemetry(callbacks: SettingsCallbacks): Any {
            callbacks.onDashboardTelemetryChanged(true)
            return Unit
        }

        /**
         * Turning on goes through the helper's consent dialog with the switch passed in, while
         * turning off unchecks, stores false and reports at once.
         */
        @JvmStatic
        fun toggleSampleCollection(switchView: Switch?, wiring: SettingsWiring, callbacks: SettingsCallbacks, view: View?) {
            if (switchView != null) {
                if (!switchView.isChecked) {
                    wiring.helper.showSampleCollectionConsentDialog(switchView, SettingsSupplier(callbacks, 0))
                } else {
                    switchView.isChecked = false
                    wiring.halitePrefs.sampleCollectionEnabled = false
                    callbacks.onSampleCollectionChanged(false)
                    Log.i(TAG, "🎤 Sample collection = false")
                }
            }
        }

        /**
         * Same split as sample collection: consent dialog to enable, immediate store and report to
         * disable.
         */
        @JvmStatic
        fun toggleDashboardTelemetry(switchView: Switch?, wiring: SettingsWiring, callbacks: SettingsCallbacks, view: View?) {
            if (switchView != null) {
                if (!switchView.isChecked) {
                    wiring.helper.showDashboardTelemetryConsentDialog(switchView, SettingsSupplier(callbacks, 1))
                } else {
                    switchView.isChecked = false
                    wiring.halitePrefs.dashboardTelemetryEnabled = false
                    callbacks.onDashboardTelemetryChanged(false)
                    Log.i(TAG, "📊 Dashboard telemetry = false")
                }
            }
        }

        /**
         * The toast appears only when enabling; disabling is saved and reported silently.
         */
        @JvmStatic
        fun toggleInteractionPriority(switchView: Switch?, wiring: SettingsWiring, callbacks: SettingsCallbacks, view: View?) {
            if (switchView != null) {
                switchView.isChecked = !switchView.isChecked
                wiring.halitePrefs.interactionPriorityEnabled = switchView.isChecked
                callbacks.onInteractionPriorityChanged(switchView.isChecked)
                Log.i(TAG, "⚡ Interaction priority = ${switchView.isChecked}")
                // Show toast about reload requirement
                if (switchView.isChecked) {
                    Toast.makeText(wiring.activity, "Interaction priority enabled - reload page to apply", Toast.LENGTH_SHORT).show()
                }
            }
        }

        /**
         * Password row visibility follows the new API state right away.
         */
        @JvmStatic
        fun toggleApiEnabled(switchView: Switch?, wiring: SettingsWiring, callbacks: SettingsCallbacks, view: View?) {
            if (switchView != null) {
                switchView.isChecked = !switchView.isChecked
                wiring.halitePrefs.apiEnabled = switchView.isChecked
                callbacks.onApiEnabledChanged(switchView.isChecked)
                wiring.helper.updateApiPasswordVisibility(switchView.isChecked)
                AppLog.logValue("🔧 API enabled = ", TAG, switchView.isChecked)
            }
        }

        /**
         * A restart-required notice is sent on every toggle, in both directions, after the change
         * is saved and reported.
         */
        @JvmStatic
        fun toggleHideSidebar(switchView: Switch?, wiring: SettingsWiring, callbacks: SettingsCallbacks, view: View?) {
            if (switchView != null) {
                switchView.isChecked = !switchView.isChecked
                wiring.halitePrefs.hideSidebar = switchView.isChecked
                callbacks.onHideSidebarChanged(switchView.isChecked)
                Log.i(TAG, "🔧 Hide sidebar = ${switchView.isChecked}")
                callbacks.onRestartRequired("Reload page to apply sidebar visibility change.")
            }
        }

        /**
         * The header switch is stored in the hideTabs preference, and a restart-required notice
         * follows each toggle, as for the sidebar.
         */
        @JvmStatic
        fun toggleHideHeader(switchView: Switch?, wiring: SettingsWiring, callbacks: SettingsCallbacks, view: View?) {
            if (switchView != null) {
                switchView.isChecked = !switchView.isChecked
                wiring.halitePrefs.hideTabs = switchView.isChecked
                callbacks.onHideHeaderChanged(switchView.isChecked)
                Log.i(TAG, "🔧 Hide header = ${switchView.isChecked}")
                callbacks.onRestartRequired("Reload page to apply header visibility change.")
            }
        }
    }
}
