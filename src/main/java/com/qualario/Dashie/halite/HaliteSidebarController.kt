package com.qualario.Dashie.halite

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.media.AudioManager
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import app.control.DeviceControlsCoordinator
import app.control.IndexedTask
import app.resources2.DrawableRes
import app.resources2.LayoutIds
import app.resources2.ViewIds
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.halite.sidebar.SettingsCallbacks
import com.qualario.Dashie.halite.sidebar.dialogs.CameraStreamingDialogs
import com.qualario.Dashie.halite.sidebar.dialogs.DialogHelper
import com.qualario.Dashie.halite.sidebar.dialogs.LockDialogs
import com.qualario.Dashie.halite.sidebar.dialogs.PerformanceDialogs

/**
 * The dashboard's settings sidebar: opened by a swipe from the left edge; the same settings rows
 * as the setup screen (through SidebarSettingsHelper), plus app lock and PIN, performance, camera
 * streaming, volume, reload, clear cache and exit. HaliteSidebarCallbacks hands it its providers
 * and reactions through the setters.
 */
@Suppress("UNCHECKED_CAST")
class HaliteSidebarController(
    val activity: MainActivity,
    val prefs: HalitePreferences,
    val deviceControls: DeviceControlsCoordinator
) {
    val lockDialogs = LockDialogs(activity, prefs)
    val performanceDialogs = PerformanceDialogs(activity, prefs)
    val cameraStreamingDialogs = CameraStreamingDialogs(activity, prefs)
    val settingsHelper = SidebarSettingsHelper(activity, prefs)
    /**
     * null until setup(). Until then isOpen is false, and open() and close() change no view.
     */
    private var overlay: View? = null
    /** Settings unlocked with the PIN until the sidebar closes. */
    private var sessionUnlocked = false

    // Providers and reactions (HaliteSidebarCallbacks)
    private var canWriteBrightnessSettings: (() -> Boolean)? = null
    /**
     * Each of these stays null until its setter runs. settingsCallbacks then falls back to false,
     * 0, "" or does nothing.
     */
    private var hasCameraPermission: (() -> Boolean)? = null
    private var hasMicrophonePermission: (() -> Boolean)? = null
    private var canWriteSecureSettings: (() -> Boolean)? = null
    private var systemDarkMode: (() -> Boolean)? = null
    private var hasStoragePermission: (() -> Boolean)? = null
    private var rtspServerRunning: (() -> Boolean)? = null
    private var requestBrightnessPermission: (() -> Unit)? = null
    private var startBrightnessObservation: (() -> Unit)? = null
    private var stopBrightnessObservation: (() -> Unit)? = null
    private var onExitApp: (() -> Unit)? = null
    private var onCacheCleared: (() -> Unit)? = null
    private var onDialogShown: (() -> Unit)? = null
    private var onDialogDismissed: (() -> Unit)? = null
    private var restartRtspServerIfNeeded: (() -> Unit)? = null
    private var getCurrentBrightness: (() -> Int)? = null
    private var getRtspStreamUrl: (() -> String)? = null
    private var onDarkModeChanged: ((Boolean) -> Unit)? = null
    private var onKeepScreenOnChanged: ((Boolean) -> Unit)? = null
    private var onApiEnabledChanged: ((Boolean) -> Unit)? = null
    private var onShowResponsesChanged: ((Boolean) -> Unit)? = null
    private var onMicMutedChanged: ((Boolean) -> Unit)? = null
    private var onLockToAppChanged: ((Boolean) -> Unit)? = null
    private var onVoiceEnabledChanged: ((Boolean) -> Unit)? = null
    private var onSampleCollectionChanged: ((Boolean) -> Unit)? = null
    private var onDashboardTelemetryChanged: ((Boolean) -> Unit)? = null
    private var onRtspEnabledChanged: ((Boolean) -> Unit)? = null
    private var onRtspMotionDetectionChanged: ((Boolean) -> Unit)? = null
    private var requestCameraPermission: (((Boolean) -> Unit) -> Unit)? = null
    private var onScreensaverSettingsChanged: ((Int, String) -> Unit)? = null
    private var onStoragePermissionRequest: ((() -> Unit) -> Unit)? = null
    private var onFolderPickerRequest: (((String) -> Unit) -> Unit)? = null
    private var onAutoBrightnessChanged: ((Boolean, Int, Int, String) -> Unit)? = null
    private var onManualBrightnessChanged: ((Int) -> Unit)? = null
    private var lightSensorProvider: (() -> Any?)? = null

    // The dashboard's own reactions (MainActivity)
    var onAutoReloadStaleChanged: ((Any?) -> Unit)? = null
    /**
     * These take Any? because they carry different values: forwardAutoReloadStale passes Int
     * minutes, onMotionWakeModeChanged a String, and the others a Boolean.
     */
    var onWifiLockChanged: ((Any?) -> Unit)? = null
    var onWebsocketPingChanged: ((Any?) -> Unit)? = null
    var onMotionWakeModeChanged: ((Any?) -> Unit)? = null

    fun setCanWriteBrightnessSettings(provider: () -> Boolean) { canWriteBrightnessSettings = provider }
    fun setHasCameraPermission(provider: () -> Boolean) { hasCameraPermission = provider }
    fun setHasMicrophonePermission(provider: () -> Boolean) { hasMicrophonePermission = provider }
    fun setCanWriteSecureSettings(provider: () -> Boolean) { canWriteSecureSettings = provider }
    fun setSystemDarkMode(provider: () -> Boolean) { systemDarkMode = provider }
    fun setHasStoragePermission(provider: () -> Boolean) { hasStoragePermission = provider }
    fun setRtspServerRunning(provider: () -> Boolean) { rtspServerRunning = provider }
    fun setRequestBrightnessPermission(callback: () -> Unit) { requestBrightnessPermission = callback }
    fun setStartBrightnessObservation(callback: () -> Unit) { startBrightnessObservation = callback }
    fun setStopBrightnessObservation(callback: () -> Unit) { stopBrightnessObservation = callback }
    fun setOnExitApp(callback: () -> Unit) { onExitApp = callback }
    fun setOnCacheCleared(callback: () -> Unit) { onCacheCleared = callback }
    fun setOnDialogShown(callback: () -> Unit) { onDialogShown = callback }
    fun setOnDialogDismissed(callback: () -> Unit) { onDialogDismissed = callback }
    fun setRestartRtspServerIfNeeded(callback: () -> Unit) { restartRtspServerIfNeeded = callback }
    fun setGetCurrentBrightness(provider: () -> Int) { getCurrentBrightness = provider }
    fun setGetRtspStreamUrl(provider: () -> String) { getRtspStreamUrl = provider }
    fun setOnDarkModeChanged(callback: (Boolean) -> Unit) { onDarkModeChanged = callback }
    fun setOnKeepScreenOnChanged(callback: (Boolean) -> Unit) { onKeepScreenOnChanged = callback }
    fun setOnApiEnabledChanged(callback: (Boolean) -> Unit) { onApiEnabledChanged = callback }
    fun setOnShowResponsesChanged(callback: (Boolean) -> Unit) { onShowResponsesChanged = callback }
    fun setOnMicMutedChanged(callback: (Boolean) -> Unit) { onMicMutedChanged = callback }
    fun setOnLockToAppChanged(callback: (Boolean) -> Unit) { onLockToAppChanged = callback }
    fun setOnVoiceEnabledChanged(callback: (Boolean) -> Unit) { onVoiceEnabledChanged = callback }
    fun setOnSampleCollectionChanged(callback: (Boolean) -> Unit) { onSampleCollectionChanged = callback }
    fun setOnDashboardTelemetryChanged(callback: (Boolean) -> Unit) { onDashboardTelemetryChanged = callback }
    fun setOnRtspEnabledChanged(callback: (Boolean) -> Unit) { onRtspEnabledChanged = callback }
    fun setOnRtspMotionDetectionChanged(callback: (Boolean) -> Unit) { onRtspMotionDetectionChanged = callback }
    fun setRequestCameraPermission(callback: ((Boolean) -> Unit) -> Unit) { requestCameraPermission = callback }
    fun setOnScreensaverSettingsChanged(callback: (Int, String) -> Unit) { onScreensaverSettingsChanged = callback }
    fun setOnStoragePermissionRequest(callback: (() -> Unit) -> Unit) { onStoragePermissionRequest = callback }
    fun setOnFolderPickerRequest(callback: ((String) -> Unit) -> Unit) { onFolderPickerRequest = callback }
    fun setOnAutoBrightnessChanged(callback: (Boolean, Int, Int, String) -> Unit) { onAutoBrightnessChanged = callback }
    fun setOnManualBrightnessChanged(callback: (Int) -> Unit) { onManualBrightnessChanged = callback }
    fun setLightSensorProvider(provider: (() -> Any?)?) { lightSensorProvider = provider }

    /**
     * Created on first use, not when the sidebar is built.
     */
    private val licenseManager by lazy { VoiceLicenseManager(activity, prefs) }

    fun getVoiceLicenseManager(): VoiceLicenseManager = licenseManager

    /**
     * Searches the whole activity window, not just the sidebar, and returns null when the id is
     * not there.
     */
    private fun <T : View> find(id: Int): T? = activity.findViewById(id)

    /** What the settings rows report, passed on to the reactions above. */
    private val settingsCallbacks = object : SettingsCallbacks {
        override fun onUrlChangeRequested() {
            activity.startActivity(android.content.Intent(activity, HaUrlBuilderActivity::class.java))
        }
        override fun onLockToAppChanged(enabled: Boolean) { onLockToAppChanged?.invoke(enabled) }
        override fun onVoiceEnabledChanged(enabled: Boolean) {
            forwardVoiceEnabled(this@HaliteSidebarController, enabled)
            // The audio section is shown exactly when voice is enabled.
            updateAudioVisibility(this@HaliteSidebarController, enabled)
        }
        override fun onRestartRequired(message: String) { showRestartMessage(this@HaliteSidebarController, message) }
        override fun onManualBrightnessChanged(percent: Int) { onManualBrightnessChanged?.invoke(percent) }
        override fun hasCameraPermission(): Boolean = hasCameraPermission?.invoke() ?: false
        override fun requestCameraPermission(onResult: (Boolean) -> Unit) {
            // With no requester set, the row gets false at once instead of waiting.
            requestCameraPermission?.invoke(onResult) ?: onResult(false)
        }
        override fun hasMicrophonePermission(): Boolean = hasMicrophonePermission?.invoke() ?: false
        // With no handler set, onGranted never runs. The same holds for the folder picker below.
        override fun requestStoragePermission(onGranted: () -> Unit) { onStoragePermissionRequest?.invoke(onGranted) }
        override fun launchFolderPicker(onSelected: (String) -> Unit) { onFolderPickerRequest?.invoke(onSelected) }
        override fun getCurrentBrightness(): Int = getCurrentBrightness?.invoke() ?: 0
        override fun canWriteBrightnessSettings(): Boolean = canWriteBrightnessSettings?.invoke() ?: false
        override fun requestBrightnessPermission() { requestBrightnessPermission?.invoke() }
        override fun onAutoBrightnessChanged(enabled: Boolean, min: Int, max: Int, curve: String) {
            onAutoBrightnessChanged?.invoke(enabled, min, max, curve)
        }
        override fun isRtspServerRunning(): Boolean = rtspServerRunning?.invoke() ?: false
        override fun getRtspStreamUrl(): String = getRtspStreamUrl?.invoke() ?: ""
        override fun onRtspEnabledChanged(enabled: Boolean) { onRtspEnabledChanged?.invoke(enabled) }
        // Only the server restart is triggered; the new resolution or fps value itself is not
        // passed on.
        override fun onRtspResolutionChanged(resolution: String) { restartRtspServerIfNeeded?.invoke() }
        override fun onRtspFpsChanged(fps: Int) { restartRtspServerIfNeeded?.invoke() }
        override fun onRtspMotionDetectionChanged(enabled: Boolean) { onRtspMotionDetectionChanged?.invoke(enabled) }
        override fun canWriteSecureSettings(): Boolean = canWriteSecureSettings?.invoke() ?: false
        override fun isSystemDarkMode(): Boolean = systemDarkMode?.invoke() ?: false
        override fun onDarkModeChanged(enabled: Boolean) { onDarkModeChanged?.invoke(enabled) }
        override fun onMicMutedChanged(muted: Boolean) { onMicMutedChanged?.invoke(muted) }
        override fun onKeepScreenOnChanged(enabled: Boolean) { onKeepScreenOnChanged?.invoke(enabled) }
        override fun onScreensaverSettingsChanged(timeout: Int, mode: String) { onScreensaverSettingsChanged?.invoke(timeout, mode) }
        override fun onMotionWakeModeChanged(mode: String) { onMotionWakeModeChanged?.invoke(mode) }
        override fun onShowResponsesChanged(enabled: Boolean) { onShowResponsesChanged?.invoke(enabled) }
        override fun onSampleCollectionChanged(enabled: Boolean) { onSampleCollectionChanged?.invoke(enabled) }
        override fun onDashboardTelemetryChanged(enabled: Boolean) { onDashboardTelemetryChanged?.invoke(enabled) }
        override fun onApiEnabledChanged(enabled: Boolean) { onApiEnabledChanged?.invoke(enabled) }
    }

    /** Builds the sidebar into the activity's window, hidden, and binds its rows. */
    fun setup() {
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        // Inflating against root gives FrameLayout layout params. attachToRoot is false because
        // the view is added explicitly below.
        val view = LayoutInflater.from(activity).inflate(LayoutIds.sidebar_overlay, root, false)
        view.visibility = View.GONE
        // The view is added before any find() below, because find() goes through
        // activity.findViewById and only reaches views attached to the window.
        root.addView(view)
        overlay = view

        settingsHelper.setupCollapsibleSections()
        settingsHelper.setupAllSettings(settingsCallbacks)

        find<View>(ViewIds.sidebarBackdrop)?.setOnClickListener(HaliteSidebarClickListener(this, 1))
        find<View>(ViewIds.buttonClose)?.setOnClickListener(HaliteSidebarClickListener(this, 1))
        find<View>(ViewIds.buttonExitApp)?.setOnClickListener(HaliteSidebarClickListener(this, 0))
        find<View>(ViewIds.settingPerformance)?.setOnClickListener(HaliteSidebarClickListener(this, 2))
        find<View>(ViewIds.settingCameraStreaming)?.setOnClickListener(HaliteSidebarClickListener(this, 3))
        find<View>(ViewIds.buttonReloadPage)?.setOnClickListener(HaliteSidebarClickListener(this, 4))
        find<View>(ViewIds.buttonClearCache)?.setOnClickListener(HaliteSidebarClickListener(this, 5))
        find<View>(ViewIds.unlockRowStandalone)?.setOnClickListener(HaliteSidebarClickListener(this, 6))
        find<View>(ViewIds.settingSetPin)?.setOnClickListener(HaliteSidebarClickListener(this, 7))
        find<View>(ViewIds.lockRow)?.setOnClickListener(HaliteSidebarClickListener(this, 8))

        performanceDialogs.onWifiLockChanged = HaliteSidebarValueCallback(this, 6) as (Boolean) -> Unit
        performanceDialogs.onWebsocketPingChanged = HaliteSidebarValueCallback(this, 10) as (Boolean) -> Unit
        performanceDialogs.onAutoReloadChanged = HaliteSidebarValueCallback(this, 4) as (Int) -> Unit
        performanceDialogs.onDismissed = SidebarControllerSupplier(this, 4) as () -> Unit
        cameraStreamingDialogs.onStatusChanged = SidebarControllerSupplier(this, 7) as () -> Unit
        cameraStreamingDialogs.onStreamingEnabledChanged = HaliteSidebarValueCallback(this, 11) as (Boolean) -> Unit
        cameraStreamingDialogs.getStreamUrl = SidebarControllerSupplier(this, 5) as () -> String?
        cameraStreamingDialogs.isStreamRunning = SidebarControllerSupplier(this, 6) as () -> Boolean
        cameraStreamingDialogs.onResolutionChanged = HaliteSidebarValueCallback(this, 7) as (String) -> Unit
        cameraStreamingDialogs.onFpsChanged = HaliteSidebarValueCallback(this, 8) as (Int) -> Unit

        setupVolumeControls()
        BetaConfigChecker.isBetaActive(activity, HaliteSidebarValueCallback(this, 3) as (Boolean) -> Unit)
        refreshPerformanceAfterDismiss(this)
        refreshCameraStatus(this)
        activity.window.decorView.post(HaliteSidebarRunnable(this, 3))
    }

    private fun setupVolumeControls() {
        val seekBar = find<SeekBar>(ViewIds.seekBarVolume) ?: return
        val level = find<TextView>(ViewIds.textVolumeLevel)
        val mute = find<ImageView>(ViewIds.buttonMuteVolume)
        // Ten steps of 10 % each; updateVolumeUi maps the volume percentage onto them.
        seekBar.max = 10
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags set the volume, so progress set by updateVolumeUi does not feed
                // back into setVolumeLevel.
                if (fromUser) setVolumeLevel(progress)
            }
            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        find<View>(ViewIds.buttonVolumeMinus)?.setOnClickListener(SidebarSeekBarClickListener(this, seekBar, level, mute, 0))
        find<View>(ViewIds.buttonVolumePlus)?.setOnClickListener(SidebarSeekBarClickListener(this, seekBar, level, mute, 1))
        mute?.setOnClickListener(SidebarImageClickListener(this, mute, 0))
        find<ImageView>(ViewIds.unlockIconStandalone)?.let { it.setOnClickListener(SidebarImageClickListener(this, it, 1)) }
        val volume = deviceControls.volumeManager
        updateVolumeUi(this, volume.currentVolume(), volume.isMuted())
    }

    private fun setVolumeLevel(level: Int) {
        IndexedTask(deviceControls, level, 1).run()
        val volume = deviceControls.volumeManager
        // The UI is read back from the volume manager, so it shows the level actually reached, not
        // the one requested.
        updateVolumeUi(this, volume.currentVolume(), volume.isMuted())
    }

    /** A swipe to the right that starts in a strip along the left edge opens the sidebar. */
    @SuppressLint("ClickableViewAccessibility")
    fun setupEdgeSwipeGesture() {
        val density = activity.resources.displayMetrics.density
        val edge = View(activity)
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        // The 24 dp strip is inserted at the overlay's index, so the open sidebar draws above it.
        // Before setup(), overlay is null, indexOfChild gives -1 and the strip is appended on top.
        root.addView(edge, root.indexOfChild(overlay), android.widget.FrameLayout.LayoutParams((24 * density).toInt(), ViewGroup.LayoutParams.MATCH_PARENT))
        var startX = 0f
        edge.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> startX = event.rawX
                // Opens after 80 dp of travel to the right; at density 2.0 the strip is 48 px wide
                // and the threshold is 160 px. Further MOVE events are ignored because open()
                // returns while already open.
                MotionEvent.ACTION_MOVE -> if (event.rawX - startX >= 80 * density) open()
            }
            // Every touch inside the strip is consumed, so the dashboard under those 24 dp never
            // gets it.
            true
        }
    }

    val isOpen: Boolean
        get() = overlay?.visibility == View.VISIBLE

    fun open() {
        if (isOpen) return
        Log.i(TAG, "Sidebar opened")
        val volume = deviceControls.volumeManager
        // Volume, lock and PIN are refreshed before showing, because they may have changed while
        // the sidebar was closed.
        updateVolumeUi(this, volume.currentVolume(), volume.isMuted())
        refreshLockAndPin(this)
        overlay?.visibility = View.VISIBLE
    }

    fun close() {
        // Closing ends a PIN unlock, so the next opening is locked again.
        sessionUnlocked = false
        overlay?.visibility = View.GONE
        activity.hideKeyboard()
    }

    /** Shown dialogs keep the window immersive and report their showing and closing. */
    private fun showDialog(dialog: AlertDialog): AlertDialog {
        dialog.setOnDismissListener(DialogDismissListener(1, onDialogDismissed ?: {}))
        dialog.show()
        DialogHelper.applyImmersiveModeToDialog(dialog)
        onDialogShown?.invoke()
        return dialog
    }

    private fun confirm(title: String, message: String, positive: String, kind: Int) {
        val view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_confirm, null)
        view.findViewById<TextView>(ViewIds.dialogTitle).text = title
        view.findViewById<TextView>(ViewIds.dialogMessage).text = message
        // kind goes to the positive button's listener. The callers use 0 for exit, 1 for restart
        // and 2 for clear cache.
        val dialog = showDialog(AlertDialog.Builder(activity).setView(view).create())
        view.findViewById<Button>(ViewIds.buttonPositive).apply { text = positive; setOnClickListener(SidebarDialogClickListener(dialog, this@HaliteSidebarController, kind)) }
        view.findViewById<Button>(ViewIds.buttonNegative).setOnClickListener { dialog.dismiss() }
    }

    /** Settings are hidden behind the unlock row while locked (and not unlocked with the PIN). */
    private val settingsLocked: Boolean
        get() = prefs.lockSettings && !sessionUnlocked

    fun updatePinStatusUI() {
        refreshPinStatus(this)
    }

    fun updateKioskLockUI(locked: Boolean) {
        onLockStateChanged(this, locked)
    }

    fun updateBrightnessFromExternal(brightness: Int) {
        // runOnUiThread runs at once on the UI thread and posts otherwise. This call and the one
        // in updateAutoBrightnessDisplay differ only in the order of their arguments.
        activity.runOnUiThread(HaliteDelayedRunnable(brightness, this))
    }

    fun updateAutoBrightnessDisplay(percent: Int) {
        activity.runOnUiThread(HaliteDelayedRunnable(this, percent))
    }

    fun showWelcomeToast() {
        Toast.makeText(activity, "Signed in to Home Assistant", Toast.LENGTH_SHORT).show()
        // The swipe tip follows 1.5 s after the toast, and only while it has never been shown.
        if (!prefs.swipeTipShown) activity.webView.postDelayed({ showSwipeTipFromWelcome(this) }, 1500)
    }

    companion object {
        private const val TAG = "HaliteSidebar"

        /** The default callback (DefaultCallback kind 2). */
        @JvmStatic
        fun noOpResult(): Any = Unit

        @JvmStatic
        fun showExitDialogOnClick(controller: HaliteSidebarController, view: View) {
            val show = { controller.confirm("Exit Dashie?", "The dashboard closes.", "Exit", 0) }
            // With lockAppExit on, the exit confirmation appears only after the PIN is verified.
            if (controller.prefs.lockAppExit) controller.lockDialogs.verifyPin(onVerified = show) else show()
        }

        @JvmStatic
        fun closeOnClick(controller: HaliteSidebarController, view: View) = controller.close()

        @JvmStatic
        fun showPerformanceDialog(controller: HaliteSidebarController, view: View) = controller.performanceDialogs.showPerformanceDialog()

        @JvmStatic
        fun showCameraStreamingSettings(controller: HaliteSidebarController, view: View) = controller.cameraStreamingDialogs.showCameraStreamingDialog()

        @JvmStatic
        fun reloadPageFromSidebar(controller: HaliteSidebarController, view: View) {
            controller.close()
            // The reload is posted, so it runs after the sidebar has been hidden.
            controller.activity.webView.post(HaliteSidebarRunnable(controller, 2))
        }

        @JvmStatic
        fun showClearCacheDialog(controller: HaliteSidebarController, view: View) =
            controller.confirm("Clear cache?", "Cached pages, cookies and stored logins are removed and the dashboard reloads.", "Clear", 2)

        @JvmStatic
        fun initiateUnlockFromRow(controller: HaliteSidebarController, view: View) {
            controller.lockDialogs.verifyPin {
                // Settings stay unlocked until the sidebar closes or onLockStateChanged reports a
                // lock.
                controller.sessionUnlocked = true
                refreshLockAndPin(controller)
            }
        }

        @JvmStatic
        fun startPinSetup(controller: HaliteSidebarController, view: View) {
            val done = { refreshLockAndPin(controller); controller.activity.webView.post(HaliteSidebarRunnable(controller, 0)); Unit }
            // An existing PIN has to be verified before a new one can be set.
            if (controller.prefs.hasPinSet) controller.lockDialogs.verifyPin(true) { controller.lockDialogs.showSetPinDialog(done) }
            else controller.lockDialogs.showSetPinDialog(done)
        }

        /** The lock row: locked settings ask to unlock first, else the lock options open. */
        @JvmStatic
        fun handleRowClick(controller: HaliteSidebarController, view: View) {
            if (controller.settingsLocked) {
                initiateUnlockFromRow(controller, view)
                return
            }
            // lockToApp is copied from lockAppExit only when the dialog changed lockAppExit;
            // otherwise lockToApp keeps its own value.
            val lockedBefore = controller.prefs.lockAppExit
            controller.lockDialogs.showLockSettingsDialog {
                refreshLockAndPin(controller)
                if (controller.prefs.lockAppExit != lockedBefore) {
                    controller.prefs.lockToApp = controller.prefs.lockAppExit
                    controller.onLockToAppChanged?.invoke(controller.prefs.lockAppExit)
                }
            }
        }

        /** After a new PIN: offer the recovery email once, when none is set. */
        @JvmStatic
        fun showPinRecoveryIfAllowed(controller: HaliteSidebarController) {
            // Offered only while a PIN exists and no recovery email is stored.
            if (controller.prefs.hasPinSet && controller.prefs.lockRecoveryEmail.isEmpty()) controller.lockDialogs.showRecoveryEmailDialog { }
        }

        @JvmStatic
        fun restartApp(controller: HaliteSidebarController) = controller.activity.recreate()

        @JvmStatic
        fun reloadWebView(controller: HaliteSidebarController) = controller.activity.webView.reload()

        /** At start: the lock display, and the app pinned again when lock to app is on. */
        @JvmStatic
        fun applyLockStateOnInit(controller: HaliteSidebarController) {
            refreshLockAndPin(controller)
            // With lock to app on, the app is pinned again at start.
            if (controller.prefs.lockToApp) controller.onLockToAppChanged?.invoke(true)
        }

        @JvmStatic
        fun onLockStateChanged(controller: HaliteSidebarController, locked: Boolean): Any? {
            // Locking ends a PIN unlock; unlocking leaves sessionUnlocked as it is.
            if (locked) controller.sessionUnlocked = false
            return refreshLockAndPin(controller)
        }

        @JvmStatic
        fun applyBetaVisibility(controller: HaliteSidebarController, visible: Boolean): Any? {
            controller.find<View>(ViewIds.sectionBetaHeader)?.visibility = if (visible) View.VISIBLE else View.GONE
            // Hiding the header also hides the content, while showing the header leaves the
            // content's visibility alone.
            if (!visible) controller.find<View>(ViewIds.sectionBetaContent)?.visibility = View.GONE
            return Unit
        }

        @JvmStatic
        fun showRestartMessage(controller: HaliteSidebarController, message: String): Any? {
            controller.confirm("Restart required", message, "Restart now", 1)
            return Unit
        }

        @JvmStatic
        fun handleBetaActive(controller: HaliteSidebarController, active: Boolean): Any? {
            applyBetaVisibility(controller, active)
            // betaWelcomeShown is set only in dismissBetaWelcome, so the welcome shows at every
            // start until that runs.
            if (active && !controller.prefs.betaWelcomeShown) {
                val view = LayoutInflater.from(controller.activity).inflate(LayoutIds.dialog_confirm, null)
                view.findViewById<TextView>(ViewIds.dialogTitle).text = "Welcome to the beta"
                view.findViewById<TextView>(ViewIds.dialogMessage).text = "Beta features are in the BETA section of this menu."
                // This dialog has a single button.
                view.findViewById<View>(ViewIds.buttonNegative).visibility = View.GONE
                val dialog = controller.showDialog(AlertDialog.Builder(controller.activity).setView(view).create())
                view.findViewById<Button>(ViewIds.buttonPositive).setOnClickListener(SidebarDialogClickListener(controller, dialog))
            }
            return Unit
        }

        @JvmStatic
        fun forwardAutoReloadStale(minutes: Int, controller: HaliteSidebarController): Any? = controller.onAutoReloadStaleChanged?.invoke(minutes)

        @JvmStatic
        fun forwardVoiceEnabled(controller: HaliteSidebarController, enabled: Boolean): Any? = controller.onVoiceEnabledChanged?.invoke(enabled)

        @JvmStatic
        fun forwardWifiLock(controller: HaliteSidebarController, enabled: Boolean): Any? = controller.onWifiLockChanged?.invoke(enabled)

        @JvmStatic
        fun forwardRtspResolution(controller: HaliteSidebarController, resolution: String): Any? = controller.restartRtspServerIfNeeded?.invoke()

        @JvmStatic
        fun forwardRtspFps(fps: Int, controller: HaliteSidebarController): Any? = controller.restartRtspServerIfNeeded?.invoke()

        @JvmStatic
        fun updateAudioVisibility(controller: HaliteSidebarController, shown: Boolean): Any? {
            controller.find<View>(ViewIds.sectionAudio)?.visibility = if (shown) View.VISIBLE else View.GONE
            return Unit
        }

        @JvmStatic
        fun forwardWebsocketPing(controller: HaliteSidebarController, enabled: Boolean): Any? = controller.onWebsocketPingChanged?.invoke(enabled)

        @JvmStatic
        fun forwardRtspEnabled(controller: HaliteSidebarController, enabled: Boolean): Any? = controller.onRtspEnabledChanged?.invoke(enabled)

        @JvmStatic
        fun showSwipeTipFromWelcome(controller: HaliteSidebarController): Any? {
            // Checked again because the tip arrives 1.5 s after it was scheduled.
            if (controller.prefs.swipeTipShown) return Unit
            val view = LayoutInflater.from(controller.activity).inflate(LayoutIds.dialog_swipe_gesture, null)
            val dialog = AlertDialog.Builder(controller.activity).setView(view).create()
            // swipeTipShown is set only in markSwipeTipShown.
            dialog.setOnDismissListener(DialogDismissListener(0, controller))
            dialog.show()
            view.findViewById<View>(ViewIds.gotItButton).setOnClickListener { dialog.dismiss() }
            return Unit
        }

        @JvmStatic
        fun isDarkModeNow(controller: HaliteSidebarController): Any? = controller.systemDarkMode?.invoke() ?: false

        @JvmStatic
        fun refreshPinStatus(controller: HaliteSidebarController): Any? {
            controller.find<TextView>(ViewIds.textPinStatus)?.text = if (controller.prefs.hasPinSet) "PIN set" else "No PIN"
            controller.find<View>(ViewIds.textPinWarning)?.visibility =
                if (controller.prefs.unlockMechanism == HalitePreferences.UNLOCK_MECHANISM_PIN && !controller.prefs.hasPinSet) View.VISIBLE else View.GONE
            return Unit
        }

        /** Lock row text and icon; locked settings leave only the unlock row. */
        @JvmStatic
        fun refreshLockRowDisplay(controller: HaliteSidebarController): Any? {
            val description = controller.prefs.lockDescription
            // A null lockDescription means nothing is locked.
            controller.find<TextView>(ViewIds.lockStatusText)?.text = if (description != null) "Locked $description" else "Unlocked"
            controller.find<ImageView>(ViewIds.lockIcon)?.setImageResource(if (description != null) DrawableRes.ic_lock else DrawableRes.ic_lock_open)
            val locked = controller.settingsLocked
            // With the unlock interface not visible, a locked sidebar shows neither the settings
            // nor an unlock row.
            controller.find<View>(ViewIds.unlockRowStandalone)?.visibility = if (locked && controller.prefs.unlockInterface == HalitePreferences.UNLOCK_INTERFACE_VISIBLE) View.VISIBLE else View.GONE
            controller.find<View>(ViewIds.rootScrollView)?.visibility = if (locked) View.GONE else View.VISIBLE
            controller.find<View>(ViewIds.kioskActionButtons)?.visibility = if (locked) View.GONE else View.VISIBLE
            return Unit
        }

        @JvmStatic
        fun refreshPerformanceAfterDismiss(controller: HaliteSidebarController): Any? {
            controller.find<TextView>(ViewIds.textPerformanceStatus)?.text = controller.performanceDialogs.statusSummary
            return Unit
        }

        @JvmStatic
        fun getRtspUrl(controller: HaliteSidebarController): Any? = controller.getRtspStreamUrl?.invoke() ?: ""

        @JvmStatic
        fun isRtspRunning(controller: HaliteSidebarController): Any? = controller.rtspServerRunning?.invoke() ?: false

        @JvmStatic
        fun refreshCameraStatus(controller: HaliteSidebarController): Any? {
            controller.find<TextView>(ViewIds.textCameraStreamingStatus)?.text = controller.cameraStreamingDialogs.getStatusSummary()
            return Unit
        }

        @JvmStatic
        fun refreshLockAndPin(controller: HaliteSidebarController): Any? {
            refreshLockRowDisplay(controller)
            return refreshPinStatus(controller)
        }

        @JvmStatic
        fun confirmExit(dialog: AlertDialog, controller: HaliteSidebarController, view: View) {
            dialog.dismiss()
            controller.onExitApp?.invoke()
        }

        @JvmStatic
        fun restartNow(dialog: AlertDialog, controller: HaliteSidebarController, view: View) {
            dialog.dismiss()
            controller.activity.window.decorView.post(HaliteSidebarRunnable(controller, 1))
        }

        @JvmStatic
        fun confirmClearCache(dialog: AlertDialog, controller: HaliteSidebarController, view: View) {
            dialog.dismiss()
            // Clearing WebStorage also removes localStorage, including hassTokens, so the reload
            // comes back to the login page.
            controller.activity.webView.clearCache(true)
            WebStorage.getInstance().deleteAllData()
            // Cookie removal is asynchronous, and with a null callback its completion is not
            // awaited before the reload.
            CookieManager.getInstance().removeAllCookies(null)
            controller.onCacheCleared?.invoke()
            Log.i(TAG, "🧹 Cache cleared")
            reloadPageFromSidebar(controller, view)
        }

        @JvmStatic
        fun dismissBetaWelcome(dialog: AlertDialog, controller: HaliteSidebarController, view: View) {
            controller.prefs.betaWelcomeShown = true
            dialog.dismiss()
        }

        /** The mute button. */
        @JvmStatic
        fun onMuteClick(controller: HaliteSidebarController, image: ImageView, view: View) {
            val volume = controller.deviceControls.volumeManager
            // Unmuting goes through the volume manager. Muting uses ADJUST_MUTE on STREAM_MUSIC,
            // and flags 0 show no system volume panel.
            if (volume.isMuted()) volume.unmute() else volume.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
            updateVolumeUi(controller, volume.currentVolume(), volume.isMuted())
        }

        /** The standalone unlock icon. */
        @JvmStatic
        fun onUnlockIconClick(controller: HaliteSidebarController, image: ImageView, view: View) = initiateUnlockFromRow(controller, view)

        @JvmStatic
        fun onSeekBarDecreaseClick(controller: HaliteSidebarController, seekBar: SeekBar, text: TextView?, image: ImageView?, view: View) =
            controller.setVolumeLevel((seekBar.progress - 1).coerceAtLeast(0))

        @JvmStatic
        fun onSeekBarIncreaseClick(controller: HaliteSidebarController, seekBar: SeekBar, text: TextView?, image: ImageView?, view: View) =
            controller.setVolumeLevel((seekBar.progress + 1).coerceAtMost(10))

        @JvmStatic
        fun applyExternalBrightness(brightness: Int, controller: HaliteSidebarController) {
            controller.find<SeekBar>(ViewIds.seekBarBrightness)?.progress = brightness
            // brightness is shown as a percentage, for example 40 gives "40%".
            controller.find<TextView>(ViewIds.textBrightnessValue)?.text = "$brightness%"
        }

        @JvmStatic
        fun showAutoBrightnessValue(percent: Int, controller: HaliteSidebarController) {
            controller.find<TextView>(ViewIds.textBrightnessAutoValue)?.text = "Auto ($percent%)"
        }

        @JvmStatic
        fun markSwipeTipShown(controller: HaliteSidebarController, dialog: DialogInterface) {
            controller.prefs.swipeTipShown = true
        }

        @JvmStatic
        fun runDismissAction(action: () -> Any?, dialog: DialogInterface) {
            // Runs the action however the dialog was dismissed.
            action()
        }

        @JvmStatic
        fun onScriptResult(result: String?) {
            Log.d(TAG, "Script result: $result")
        }

        /** Volume shown as level 0-10 and percentage; the mute icon follows the mute state. */
        @JvmStatic
        fun updateVolumeUi(controller: HaliteSidebarController, percent: Int, muted: Boolean) {
            // Percent to a 0-10 level, rounded: 67 % gives 7, 45 % gives 5 (4.5 rounds up).
            controller.find<SeekBar>(ViewIds.seekBarVolume)?.progress = Math.round(percent / 10f)
            controller.find<TextView>(ViewIds.textVolumeLevel)?.text = if (muted) "Muted" else "$percent%"
            controller.find<ImageView>(ViewIds.buttonMuteVolume)?.setImageResource(if (muted) DrawableRes.ic_volume_off else DrawableRes.ic_volume_up)
        }

        @JvmStatic
        fun dismissCustomTimeoutDialog(dialog: AlertDialog, view: View) = dialog.dismiss()

        @JvmStatic
        fun dismissResponseHandlingDialog(dialog: AlertDialog, view: View) = dialog.dismiss()

        @JvmStatic
        fun dismissMotionWakeDialog(dialog: AlertDialog, view: View) = dialog.dismiss()

        @JvmStatic
        fun dismissTimeoutPicker(dialog: AlertDialog, view: View) = dialog.dismiss()
    }
}
