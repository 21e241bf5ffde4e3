package com.qualario.Dashie.halite.sidebar

/**
 * What the settings rows (SettingsWiring) ask of and report to the screen that hosts them.
 * A host overrides what it handles; the rest keep these defaults.
 */
interface SettingsCallbacks {
    fun onUrlChangeRequested() {}
    fun onLockToAppChanged(enabled: Boolean) {}
    fun onVoiceEnabledChanged(enabled: Boolean) {}
    fun onRestartRequired(message: String) {}
    fun onKeepScreenOnChanged(enabled: Boolean) {}
    fun onScreensaverSettingsChanged(timeout: Int, mode: String) {}
    fun onMotionWakeModeChanged(mode: String) {}
    fun onStartOnBootChanged(enabled: Boolean) {}
    fun onShowResponsesChanged(enabled: Boolean) {}
    fun onReadResponsesAloudChanged(enabled: Boolean) {}
    fun onMicMutedChanged(muted: Boolean) {}
    fun onSampleCollectionChanged(enabled: Boolean) {}
    fun onDashboardTelemetryChanged(enabled: Boolean) {}
    fun onInteractionPriorityChanged(enabled: Boolean) {}
    fun onApiEnabledChanged(enabled: Boolean) {}
    fun onHideSidebarChanged(enabled: Boolean) {}
    fun onHideHeaderChanged(enabled: Boolean) {}

    // Brightness
    fun getCurrentBrightness(): Int = 50
    /**
     * These defaults describe a host without the permission: writing is refused.
     */
    fun canWriteBrightnessSettings(): Boolean = false
    fun requestBrightnessPermission() {}
    fun onManualBrightnessChanged(percent: Int) {}
    fun onAutoBrightnessChanged(enabled: Boolean, min: Int, max: Int, curve: String) {}

    // Dark mode (needs WRITE_SECURE_SETTINGS)
    fun canWriteSecureSettings(): Boolean = false
    /**
     * By default dark mode is off and no change is made.
     */
    fun isSystemDarkMode(): Boolean = false
    fun onDarkModeChanged(enabled: Boolean) {}

    // Permissions
    fun hasCameraPermission(): Boolean = false
    /**
     * The default reports a refusal at once, so callers waiting on the result still get an answer.
     */
    fun requestCameraPermission(onResult: (Boolean) -> Unit) { onResult(false) }
    fun hasMicrophonePermission(): Boolean = false
    // Photo folder of the screensaver: storage permission, then the system folder picker
    fun requestStoragePermission(onGranted: () -> Unit) {}
    /**
     * Neither default calls back: requestStoragePermission never calls onGranted, and this never
     * calls onSelected. A host must override both before a device folder can be chosen.
     */
    fun launchFolderPicker(onSelected: (String) -> Unit) {}

    // Camera streaming (RTSP)
    fun isRtspServerRunning(): Boolean = false
    /**
     * An empty URL goes with the default of no server running.
     */
    fun getRtspStreamUrl(): String = ""
    fun onRtspEnabledChanged(enabled: Boolean) {}
    fun onRtspResolutionChanged(resolution: String) {}
    fun onRtspFpsChanged(fps: Int) {}
    fun onRtspMotionDetectionChanged(enabled: Boolean) {}
}
