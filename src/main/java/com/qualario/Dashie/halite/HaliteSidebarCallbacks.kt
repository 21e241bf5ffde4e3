/*
 * Connects the sidebar's settings controls to device, voice, screen, RTSP and telemetry services
 * by registering one lambda per control. Each lambda calls a private method that forwards to a
 * host-supplied provider or callback. Most lambdas read the provider fields only when the control
 * fires, so the host may set or replace them later. The light-sensor provider is the exception: it
 * is handed to the sidebar once, while wiring. The companion exposes every private handler as a
 * static function that takes the instance, so outside callers can reach them.
 */
package com.qualario.Dashie.halite

import android.provider.Settings
import android.util.Log
import android.view.Window
import android.webkit.WebView
import app.voice.VoiceCoordinator
import com.qualario.Dashie.halite.voice.HaliteVoiceController
import app.control.DeviceControlsCoordinator
import app.control.SettingsActionTask
import app.immersive.ImmersiveModeController
import logging.AppLog

/**
 * Wires all sidebar callbacks in a single batch
 *
 * Usage:
 *   val callbacks = HaliteSidebarCallbacks(...)
 *   callbacks.wireAllCallbacks()
 */
class HaliteSidebarCallbacks(
    private val sidebar: HaliteSidebarController,
    private val deviceControls: DeviceControlsCoordinator,
    private val immersiveMode: ImmersiveModeController,
    private val window: Window
) {
    // Providers
    var authManagerProvider: (() -> HaliteAuthManager?)? = null
    /**
     * Each provider is invoked every time a callback fires, not cached, so it may return a
     * different instance or null from one call to the next. A null provider, or a provider that
     * returns null, turns the matching sidebar action into a no-op.
     */
    var voiceControllerProvider: (() -> HaliteVoiceController?)? = null
    var voiceAssistantProvider: (() -> VoiceCoordinator?)? = null
    var screenControllerProvider: (() -> HaliteScreenController?)? = null
    var webViewProvider: (() -> WebView?)? = null
    var telemetryBridgeProvider: (() -> DashboardTelemetryBridge?)? = null
    var lightSensorProvider: (() -> LightSensorBrightnessController?)? = null

    // Permission callbacks
    var hasCameraPermissionProvider: (() -> Boolean)? = null
    /**
     * Receives the sidebar's result callback and is expected to call it with the grant outcome.
     * When this is unset, requestCameraAccess reports false at once, so the sidebar still gets an
     * answer.
     */
    var requestCameraPermissionProvider: (((Boolean) -> Unit) -> Unit)? = null
    var hasMicrophonePermissionProvider: (() -> Boolean)? = null

    // Settings callbacks
    var onApplyKeepScreenOn: ((Boolean) -> Unit)? = null
    var onApiEnabledChanged: ((Boolean) -> Unit)? = null

    // App control callbacks
    var onExitApp: (() -> Unit)? = null
    var onStartLockToApp: (() -> Unit)? = null
    var onStopLockToApp: (() -> Unit)? = null

    // RTSP callbacks
    var onRtspEnabledChanged: ((Boolean) -> Unit)? = null
    var onRtspMotionDetectionChanged: ((Boolean) -> Unit)? = null
    /**
     * May return null. rtspStreamUrlOrEmpty turns that, or an unset property, into an empty string
     * before the sidebar sees it.
     */
    var getRtspStreamUrl: (() -> String?)? = null
    var isRtspServerRunning: (() -> Boolean)? = null
    var restartRtspServerIfNeeded: (() -> Unit)? = null

    /**
     * Wire all sidebar callbacks in a single batch
     * Call this after all providers are set
     */
    fun wireAllCallbacks() {
        wireBrightnessCallbacks()
        wireDarkModeCallbacks()
        wireCameraPermissionCallback()
        sidebar.setup()
        sidebar.setupEdgeSwipeGesture()
        wireSettingsCallbacks()
    }

    fun wireBrightnessCallbacks() {
        // Wire brightness providers
        sidebar.setCanWriteBrightnessSettings({ canWriteBrightness() })
        // The sidebar's permission-request hook is wired to refreshBrightnessOnUi. That method
        // posts a SettingsActionTask to the UI thread instead of requesting anything directly.
        sidebar.setRequestBrightnessPermission({ refreshBrightnessOnUi() })
        sidebar.setGetCurrentBrightness({ currentBrightness() })

        // Wire brightness observer
        deviceControls.brightnessManager.listener = { brightness: Int -> forwardBrightnessChange(brightness) }
        sidebar.setStartBrightnessObservation({ startBrightnessObservation() })
        sidebar.setStopBrightnessObservation({ stopBrightnessObservation() })

        // Observation starts as soon as wiring runs, before the sidebar asks for it. The sidebar
        // can later stop or restart it through the two hooks above.
        deviceControls.startBrightnessObserving()
    }

    fun wireCameraPermissionCallback() {
        sidebar.setHasCameraPermission({ hasCameraAccess() })
        // The sidebar's result lambda is passed through unchanged, so the host's permission flow
        // decides when, and on which thread, it is called.
        sidebar.setRequestCameraPermission({ onResult ->
            requestCameraAccess(onResult)
        })

        sidebar.setHasMicrophonePermission({ checkMicrophonePermission() })
    }

    /**
     * Reading goes through deviceControls.darkMode. Availability depends on
     * canWriteSecureSettings, and the current state comes from isDarkMode, both queried each time
     * the sidebar asks.
     */
    fun wireDarkModeCallbacks() {
        // Wire dark mode provider (for reading current state)
        sidebar.setCanWriteSecureSettings({ isDarkModeAvailable() })
        sidebar.setSystemDarkMode({ isDarkModeEnabled() })

        // Wire dark mode callback (when user toggles)
        sidebar.setOnDarkModeChanged({ enabled: Boolean ->
            applyDarkMode(enabled)
        })
    }

    /**
     * Each toggle lambda only forwards the new value. None of them stores state here, so the
     * sidebar and the target services hold the actual settings.
     */
    fun wireSettingsCallbacks() {
        sidebar.setOnKeepScreenOnChanged({ enabled: Boolean ->
            applyKeepScreenOn(
                enabled
            )
        })
        sidebar.setOnApiEnabledChanged({ enabled: Boolean ->
            notifyApiEnabledChanged(
                enabled
            )
        })
        sidebar.setOnExitApp({ invokeExitApp() })
        sidebar.setOnShowResponsesChanged({ enabled: Boolean ->
            applyShowResponses(
                enabled
            )
        })
        sidebar.setOnMicMutedChanged({ enabled: Boolean ->
            applyMicMuted(
                enabled
            )
        })
        sidebar.setOnLockToAppChanged({ enabled: Boolean ->
            applyLockToApp(
                enabled
            )
        })
        sidebar.setOnVoiceEnabledChanged({ enabled: Boolean ->
            applyVoiceEnabled(
                enabled
            )
        })
        // Clearing the cache only resets the auth manager's cancelled flag. It does not touch
        // voice, screen or RTSP state.
        sidebar.setOnCacheCleared({ resetAuthCache() })

        // Dashboard Telemetry callbacks
        sidebar.setOnSampleCollectionChanged({ enabled: Boolean ->
            applySampleCollection(
                enabled
            )
        })
        sidebar.setOnDashboardTelemetryChanged({ enabled: Boolean ->
            handleTelemetryToggle(
                enabled
            )
        })

        // Screensaver callbacks (timeout, mode)
        sidebar.setOnScreensaverSettingsChanged(
            { timeout: Int, mode: String ->
                applyScreensaverSettings(timeout, mode)
            })

        // Storage permission callbacks
        sidebar.setOnStoragePermissionRequest({ onGranted ->
            requestStorageAccess(
                onGranted
            )
        })
        // Returns false whenever no screen controller is available, so the sidebar treats storage
        // as not granted.
        sidebar.setHasStoragePermission({ hasStorageAccess() })
        sidebar.setOnFolderPickerRequest({ onFolderSelected -> launchFolderPicker(onFolderSelected) })

        // Auto-brightness callbacks
        sidebar.setOnAutoBrightnessChanged({ enabled: Boolean, min: Int, max: Int, curve: String ->
            applyLightSensorCurve(
                enabled,
                min,
                max,
                curve
            )
        })
        sidebar.setOnManualBrightnessChanged({ brightness: Int ->
            applyManualBrightness(
                brightness
            )
        })
        // Passes the provider lambda itself, as it is at this moment. If the field is reassigned
        // after wiring, the sidebar keeps the old lambda.
        sidebar.setLightSensorProvider(lightSensorProvider)

        // Immersive mode callbacks
        sidebar.setOnDialogShown({ scheduleImmersiveMode() })
        // A shown dialog reapplies immersive mode after a 100 ms delay, while a dismissed dialog
        // reapplies it at once.
        sidebar.setOnDialogDismissed({ reapplyImmersiveMode() })

        // RTSP callbacks
        sidebar.setOnRtspEnabledChanged({ enabled: Boolean ->
            notifyRtspEnabledChanged(
                enabled
            )
        })
        sidebar.setOnRtspMotionDetectionChanged({ enabled: Boolean ->
            notifyRtspMotionDetectionChanged(
                enabled
            )
        })
        sidebar.setGetRtspStreamUrl({ rtspStreamUrlOrEmpty() })
        sidebar.setRtspServerRunning({ isRtspRunning() })
        // All three RTSP hooks read the host properties when called, so a server created after
        // wiring is still reached.
        sidebar.setRestartRtspServerIfNeeded({ restartRtspServer() })
    }

    private fun launchFolderPicker(onFolderSelected: (String) -> Unit) {
        screenControllerProvider?.invoke()?.launchFolderPicker(onFolderSelected)
    }

    private fun resetAuthCache() {
        // The log line below is written even when no auth manager is available and nothing is
        // reset.
        authManagerProvider?.let { provider: () -> HaliteAuthManager? ->
            provider.invoke()?.resetCancelledFlag()
        }
        Log.i(TAG, "🔧 Cache cleared - reset native login state")
    }

    /**
     * The controller is fetched once and used for all three calls, in this order: enable flag,
     * then the min/max range, then the curve name. If no controller is available, none of them
     * runs.
     */
    private fun applyLightSensorCurve(enabled: Boolean, min: Int, max: Int, curve: String) {
        val controller =
            lightSensorProvider?.invoke()
        if (controller != null) controller.setEnabled(enabled)
        if (controller != null) controller.setMinMax(min, max)
        if (controller != null) controller.setCurve(curve)
    }

    private fun applyManualBrightness(brightness: Int) {
        // Forwards the level to the light-sensor controller only. The system brightness manager is
        // not changed here.
        lightSensorProvider?.invoke()?.setManualBrightness(brightness)
    }

    private fun refreshBrightnessOnUi() {
        // The task is built with deviceControls and the code 6, then run on the activity's UI
        // thread.
        deviceControls.activity.runOnUiThread(SettingsActionTask(deviceControls, 6))
    }

    /**
     * Only the enabled case acts. Turning telemetry off injects nothing and removes nothing here.
     */
    private fun handleTelemetryToggle(enabled: Boolean) {
        if (enabled) {
            Log.i(TAG, "📊 Dashboard telemetry enabled - injecting script now")
            webViewProvider?.let { provider: () -> WebView? ->
                val webView = provider.invoke()
                if (webView != null) {
                    // Injection waits 1000 ms on the WebView's own queue. The bridge provider is
                    // read when the delay ends, not now, and without a WebView no injection is
                    // scheduled.
                    webView.postDelayed({ injectTelemetryBridge() }, 1000)
                }
            }
        }
    }

    private fun injectTelemetryBridge() {
        telemetryBridgeProvider?.let { provider: () -> DashboardTelemetryBridge? ->
            provider.invoke()?.injectTelemetryScript()
        }
    }

    /**
     * Exactly one of the two host callbacks runs for each toggle. Either may be unset, in which
     * case the toggle is only logged.
     */
    private fun applyLockToApp(enabled: Boolean) {
        AppLog.logFlag("🔧 Lock to app = ", TAG, enabled)
        if (enabled) {
            onStartLockToApp?.invoke()
        } else {
            onStopLockToApp?.invoke()
        }
    }

    private fun applyVoiceEnabled(enabled: Boolean) {
        AppLog.logFlag("🎤 Voice enabled changed = ", TAG, enabled)
        val voiceController =
            voiceControllerProvider?.invoke()

        if (enabled) {
            // Only check permissions if voice is uninitialized
            if (voiceController == null || !voiceController.isInitialized()) {
                voiceController?.checkPermissionAndInit()
            }
        } else {
            // Disable voice and shut down services
            voiceController?.disable()

            voiceAssistantProvider?.invoke()?.shutdown()
            Log.i(TAG, "🎤 Voice services stopped")
        }
    }

    private fun applySampleCollection(enabled: Boolean) {
        voiceControllerProvider?.invoke()?.setSampleCollectionEnabled(enabled)
    }

    private fun applyMicMuted(enabled: Boolean) {
        voiceControllerProvider?.invoke()?.setMicMuted(enabled)
    }

    private fun applyKeepScreenOn(enabled: Boolean) {
        onApplyKeepScreenOn?.invoke(enabled)
    }

    private fun requestStorageAccess(onGranted: () -> Unit) {
        screenControllerProvider?.invoke()?.requestStoragePermission(onGranted)
    }

    private fun hasStorageAccess(): Boolean {
        val controller =
            screenControllerProvider?.invoke()
        // Both conditions must hold: a controller must exist and must report the permission.
        return controller != null && controller.hasStoragePermission()
    }

    /**
     * Timeout and mode are passed through without checks; their ranges and accepted values are up
     * to the screen controller.
     */
    private fun applyScreensaverSettings(timeout: Int, mode: String) {
        screenControllerProvider?.invoke()?.updateScreensaverSettings(timeout, mode)
    }

    /**
     * The handler is read when the toggle fires. If it is unset, the change is dropped silently.
     */
    private fun notifyApiEnabledChanged(enabled: Boolean) {
        if (onApiEnabledChanged != null) {
            onApiEnabledChanged!!.invoke(enabled)
        }
    }

    private fun invokeExitApp() {
        if (onExitApp != null) {
            onExitApp!!.invoke()
        }
    }

    private fun applyShowResponses(enabled: Boolean) {
        voiceControllerProvider?.invoke()?.setShowResponses(enabled)
    }

    private fun applyDarkMode(enabled: Boolean) {
        // The result is only logged. The sidebar's toggle is not reverted when the write fails, so
        // the displayed state can differ from the system state.
        val success = deviceControls.darkMode.setDarkMode(enabled)
        Log.i(TAG, "🌓 System dark mode set to: " + enabled + " (success=" + success + ")")

        if (!success) {
            Log.e(TAG, "🌓 Failed to set dark mode - check WRITE_SECURE_SETTINGS permission")
        }
    }

    private fun isDarkModeAvailable(): Boolean {
        return deviceControls.darkMode.canWriteSecureSettings()
    }

    private fun isDarkModeEnabled(): Boolean {
        return deviceControls.darkMode.isDarkMode()
    }

    // ========== Permission Methods ==========

    private fun hasCameraAccess(): Boolean {
        // An unset provider counts as no camera permission.
        return if (hasCameraPermissionProvider != null) hasCameraPermissionProvider!!.invoke() else false
    }

    private fun requestCameraAccess(onResult: (Boolean) -> Unit) {
        if (requestCameraPermissionProvider != null) {
            requestCameraPermissionProvider!!.invoke(onResult)
        } else {
            onResult.invoke(false)
        }
    }

    private fun checkMicrophonePermission(): Boolean {
        // An unset provider counts as no microphone permission.
        return if (hasMicrophonePermissionProvider != null) hasMicrophonePermissionProvider!!.invoke() else false
    }

    // ========== Immersive Mode Methods ==========

    private fun scheduleImmersiveMode() {
        // Posting on the decor view delays the reapply by 100 ms, until after the message that
        // shows the dialog has been handled on the same looper.
        window.decorView.postDelayed({ reapplyImmersiveMode() }, 100)
    }

    private fun reapplyImmersiveMode() {
        // Shared by the delayed path after a dialog is shown and the immediate path after it is
        // dismissed.
        immersiveMode.reapply()
    }

    /**
     * Notify when RTSP is enabled/disabled
     */
    private fun notifyRtspEnabledChanged(enabled: Boolean) {
        onRtspEnabledChanged?.invoke(enabled)
    }

    /**
     * Notify when RTSP motion detection is enabled/disabled
     */
    private fun notifyRtspMotionDetectionChanged(enabled: Boolean) {
        onRtspMotionDetectionChanged?.invoke(enabled)
    }

    /**
     * Get RTSP stream URL, or an empty string if unavailable
     */
    private fun rtspStreamUrlOrEmpty(): String {
        return if (getRtspStreamUrl != null) {
            // Covers both cases: an unset property and a property that returns null both give an
            // empty string.
            getRtspStreamUrl!!.invoke() ?: ""
        } else ""
    }

    /**
     * Check if RTSP server is running
     */
    private fun isRtspRunning(): Boolean {
        // An unset property reports the server as not running.
        return if (isRtspServerRunning != null) isRtspServerRunning!!.invoke() else false
    }

    /**
     * Restart RTSP server if needed
     */
    private fun restartRtspServer() {
        // If the host set no handler, the sidebar's request does nothing.
        restartRtspServerIfNeeded?.invoke()
    }

    // Brightness methods

    private fun currentBrightness(): Int {
        // Read directly from the brightness manager each time the sidebar asks, with no caching
        // here.
        return deviceControls.brightnessManager.getCurrentBrightness()
    }

    private fun forwardBrightnessChange(brightness: Int) {
        // Runs on whatever thread the brightness manager's listener is called on; no thread switch
        // happens here.
        sidebar.updateBrightnessFromExternal(brightness)
    }

    private fun startBrightnessObservation() {
        deviceControls.startBrightnessObserving()
    }

    /**
     * Unregisters the manager's observer directly and clears the field. The null check then makes
     * a second stop a no-op, and the observer must be registered again to resume.
     */
    private fun stopBrightnessObservation() {
        val manager = deviceControls.brightnessManager
        val observer = manager.observer
        if (observer != null) {
            manager.contentResolver.unregisterContentObserver(observer)
            manager.observer = null
            Log.d("BrightnessManager", "🔆 Stopped observing brightness changes")
        }
    }

    private fun canWriteBrightness(): Boolean {
        // Settings.System.canWrite reports whether this app may modify system settings, using the
        // brightness manager's context.
        return Settings.System.canWrite(deviceControls.brightnessManager.context)
    }

    /**
     * Each static entry point takes the instance and calls its private method. Results come back
     * typed as Any, so Boolean, Int and String values are boxed and Unit results come back as the
     * Unit object. The light-sensor entry point is typed Unit? instead.
     */
    companion object {
        private const val TAG = "HaliteSidebarCallbacks"

        // Entry points of the forwarders (SidebarBooleanCallback, SidebarSupplier, SidebarRunnable,
        // TaskCallback)
        @JvmStatic fun applyKeepScreenOn(callbacks: HaliteSidebarCallbacks, enabled: Boolean): Any = callbacks.applyKeepScreenOn(enabled)
        @JvmStatic fun notifyRtspMotionDetectionChanged(callbacks: HaliteSidebarCallbacks, enabled: Boolean): Any = callbacks.notifyRtspMotionDetectionChanged(enabled)
        @JvmStatic fun notifyApiEnabledChanged(callbacks: HaliteSidebarCallbacks, enabled: Boolean): Any = callbacks.notifyApiEnabledChanged(enabled)
        @JvmStatic fun applyShowResponses(callbacks: HaliteSidebarCallbacks, enabled: Boolean): Any = callbacks.applyShowResponses(enabled)
        @JvmStatic fun applyMicMuted(callbacks: HaliteSidebarCallbacks, enabled: Boolean): Any = callbacks.applyMicMuted(enabled)
        @JvmStatic fun applyLockToApp(callbacks: HaliteSidebarCallbacks, enabled: Boolean): Any = callbacks.applyLockToApp(enabled)
        @JvmStatic fun applyVoiceEnabled(callbacks: HaliteSidebarCallbacks, enabled: Boolean): Any = callbacks.applyVoiceEnabled(enabled)
        @JvmStatic fun applySampleCollection(callbacks: HaliteSidebarCallbacks, enabled: Boolean): Any = callbacks.applySampleCollection(enabled)
        @JvmStatic fun handleTelemetryToggle(callbacks: HaliteSidebarCallbacks, enabled: Boolean): Any = callbacks.handleTelemetryToggle(enabled)
        @JvmStatic fun applyDarkMode(callbacks: HaliteSidebarCallbacks, enabled: Boolean): Any = callbacks.applyDarkMode(enabled)
        @JvmStatic fun requestCameraAccess(callbacks: HaliteSidebarCallbacks, onResult: (Boolean) -> Unit): Any = callbacks.requestCameraAccess(onResult)
        @JvmStatic fun requestStorageAccess(callbacks: HaliteSidebarCallbacks, onGranted: () -> Unit): Any = callbacks.requestStorageAccess(onGranted)
        @JvmStatic fun forwardBrightnessChange(callbacks: HaliteSidebarCallbacks, brightness: Int): Any = callbacks.forwardBrightnessChange(brightness)
        @JvmStatic fun launchFolderPicker(callbacks: HaliteSidebarCallbacks, onFolderSelected: (String) -> Unit): Any = callbacks.launchFolderPicker(onFolderSelected)
        @JvmStatic fun applyManualBrightness(callbacks: HaliteSidebarCallbacks, brightness: Int): Any = callbacks.applyManualBrightness(brightness)
        @JvmStatic fun notifyRtspEnabledChanged(callbacks: HaliteSidebarCallbacks, enabled: Boolean): Any = callbacks.notifyRtspEnabledChanged(enabled)
        /**
         * Returns the String from rtspStreamUrlOrEmpty typed as Any, never null.
         */
        @JvmStatic fun rtspStreamUrlOrEmpty(callbacks: HaliteSidebarCallbacks): Any = callbacks.rtspStreamUrlOrEmpty()
        @JvmStatic fun isRtspRunning(callbacks: HaliteSidebarCallbacks): Any = callbacks.isRtspRunning()
        @JvmStatic fun restartRtspServer(callbacks: HaliteSidebarCallbacks): Any = callbacks.restartRtspServer()
        @JvmStatic fun invokeExitApp(callbacks: HaliteSidebarCallbacks): Any = callbacks.invokeExitApp()
        @JvmStatic fun resetAuthCache(callbacks: HaliteSidebarCallbacks): Any = callbacks.resetAuthCache()
        @JvmStatic fun isDarkModeEnabled(callbacks: HaliteSidebarCallbacks): Any = callbacks.isDarkModeEnabled()
        @JvmStatic fun isDarkModeAvailable(callbacks: HaliteSidebarCallbacks): Any = callbacks.isDarkModeAvailable()
        @JvmStatic fun hasCameraAccess(callbacks: HaliteSidebarCallbacks): Any = callbacks.hasCameraAccess()
        @JvmStatic fun checkMicrophonePermission(callbacks: HaliteSidebarCallbacks): Any = callbacks.checkMicrophonePermission()
        @JvmStatic fun canWriteBrightness(callbacks: HaliteSidebarCallbacks): Any = callbacks.canWriteBrightness()
        @JvmStatic fun refreshBrightnessOnUi(callbacks: HaliteSidebarCallbacks): Any = callbacks.refreshBrightnessOnUi()
        @JvmStatic fun currentBrightness(callbacks: HaliteSidebarCallbacks): Any = callbacks.currentBrightness()
        @JvmStatic fun startBrightnessObservation(callbacks: HaliteSidebarCallbacks): Any = callbacks.startBrightnessObservation()
        @JvmStatic fun stopBrightnessObservation(callbacks: HaliteSidebarCallbacks): Any = callbacks.stopBrightnessObservation()
        @JvmStatic fun hasStorageAccess(callbacks: HaliteSidebarCallbacks): Any = callbacks.hasStorageAccess()
        @JvmStatic fun scheduleImmersiveMode(callbacks: HaliteSidebarCallbacks): Any = callbacks.scheduleImmersiveMode()
        @JvmStatic fun reapplyImmersiveMode(callbacks: HaliteSidebarCallbacks): Any = callbacks.reapplyImmersiveMode()
        @JvmStatic fun injectTelemetryBridge(callbacks: HaliteSidebarCallbacks): Any = callbacks.injectTelemetryBridge()
        /**
         * Takes the same four values as the sidebar's auto-brightness lambda and forwards them in
         * the same order.
         */
        @JvmStatic fun applyLightSensorCurve(callbacks: HaliteSidebarCallbacks, enabled: Boolean, min: Int, max: Int, curve: String): Unit? =
            callbacks.applyLightSensorCurve(enabled, min, max, curve)
    }
}
