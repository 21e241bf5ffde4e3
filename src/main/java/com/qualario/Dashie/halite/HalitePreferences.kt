package com.qualario.Dashie.halite

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.qualario.Dashie.halite.screensaver.ScreensaverPreferences
import java.net.URL
import java.util.UUID

/**
 * Lightweight SharedPreferences wrapper for Dashie Lite app settings.
 */
class HalitePreferences(context: Context) {
    /**
     * MODE_PRIVATE limits this file to this app's uid.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Screensaver preferences — delegated to a separate class
    val screensaver = ScreensaverPreferences(context)

    companion object {
        private const val PREFS_NAME = "dashie_lite_prefs"
        private const val KEY_CAMERA_MOTION_ENABLED = "camera_motion_enabled"
        private const val KEY_CAMERA_PERMISSION_REQUESTED = "camera_permission_requested"
        private const val KEY_KEEP_LOGGED_IN = "keep_logged_in"
        private const val KEY_HA_URL = "ha_url"
        private const val KEY_HIDE_SIDEBAR = "hide_sidebar"
        private const val KEY_HIDE_TABS = "hide_tabs"
        private const val KEY_HIDE_NAV_BARS = "hide_nav_bars"
        private const val KEY_KEEP_SCREEN_ON = "keep_screen_on"
        private const val KEY_SETUP_COMPLETE = "setup_complete"
        private const val KEY_USE_NATIVE_LOGIN = "use_native_login"
        private const val KEY_HA_USERNAME = "ha_username"
        private const val KEY_HA_PASSWORD = "ha_password"
        private const val KEY_KIOSK_LOCKED = "kiosk_locked"

        // HA base + dashboard URL build
        private const val KEY_AUTO_BUILD_URL = "auto_build_url"
        private const val KEY_HA_BASE_URL = "ha_base_url"
        private const val KEY_DASHBOARD_NAME = "dashboard_name"

        // Beta welcome dialog
        private const val KEY_BETA_WELCOME_SHOWN = "beta_welcome_shown"

        // Last installed app version
        private const val KEY_LAST_APP_VERSION = "last_app_version"

        // Native auth tokens
        private const val KEY_HA_ACCESS_TOKEN = "ha_access_token"
        private const val KEY_HA_REFRESH_TOKEN = "ha_refresh_token"
        private const val KEY_HA_TOKEN_EXPIRY = "ha_token_expiry"

        // Dashboard telemetry
        private const val KEY_DASHBOARD_TELEMETRY_ENABLED = "dashboard_telemetry_enabled"
        private const val KEY_DASHBOARD_TELEMETRY_CONSENT = "dashboard_telemetry_consent"

        // Voice Command
        private const val KEY_VOICE_ENABLED = "voice_enabled"
        private const val KEY_VOICE_DEVICE_ID = "voice_device_id"
        private const val KEY_VOICE_LICENSE_EMAIL = "voice_license_email"
        private const val KEY_VOICE_LICENSE_LAST_CHECK = "voice_license_last_check"
        private const val KEY_VOICE_LICENSE_STATUS = "voice_license_status"
        private const val KEY_VOICE_TRIAL_EXPIRY = "voice_trial_expiry"
        private const val KEY_VOICE_TRIAL_START = "voice_trial_start"
        private const val KEY_WEBSOCKET_PING_ENABLED = "websocket_ping_enabled"
        private const val KEY_BATTERY_OPTIMIZATION_PROMPTED = "battery_optimization_prompted"
        private const val KEY_LAUNCH_ON_WAKE = "launch_on_wake"
        private const val KEY_SWIPE_TIP_SHOWN = "swipe_tip_shown"

        // Interaction priority
        private const val KEY_INTERACTION_PRIORITY_ENABLED = "interaction_priority_enabled"

        // Auto-reload stale sensor states
        private const val KEY_AUTO_RELOAD_STALE_MINUTES = "auto_reload_stale_minutes"

        // Response handling (what to do with HA conversation responses)
        private const val KEY_RESPONSE_HANDLING = "response_handling"
        private const val KEY_LOCK_APP_EXIT = "lock_app_exit"
        private const val KEY_LOCK_SETTINGS = "lock_settings"
        private const val KEY_UNLOCK_MECHANISM = "unlock_mechanism"
        private const val KEY_UNLOCK_INTERFACE = "unlock_interface"
        private const val KEY_LOCK_PIN = "lock_pin"
        private const val KEY_LOCK_PIN_LENGTH = "lock_pin_length"
        private const val KEY_LOCK_RECOVERY_EMAIL = "lock_recovery_email"
        private const val KEY_STOP_STREAM_WHEN_NO_CLIENTS = "stop_stream_when_no_clients"
        private const val KEY_WIFI_LOCK_ENABLED = "wifi_lock_enabled"
        private const val KEY_DEVICE_NAME = "device_name"
        private const val KEY_DEVICE_UUID = "device_uuid"
        private const val KEY_START_ON_BOOT = "start_on_boot"

        // Response handling values
        const val RESPONSE_HANDLING_READ_AND_DISPLAY = "read_and_display"
        const val RESPONSE_HANDLING_READ_ONLY = "read_only"
        const val RESPONSE_HANDLING_DISPLAY_ONLY = "display_only"
        const val RESPONSE_HANDLING_NONE = "none"

        // App lock: unlock mechanism
        const val UNLOCK_MECHANISM_PIN = "pin"
        const val UNLOCK_MECHANISM_ANYONE = "anyone"

        // App lock: unlock interface
        const val UNLOCK_INTERFACE_VISIBLE = "visible"
        const val UNLOCK_INTERFACE_HIDDEN = "hidden"

        // Camera wake sensitivity
        private const val KEY_CAMERA_WAKE_THRESHOLD = "camera_wake_threshold"

        // Legacy response flags (used to initialize response handling)
        private const val KEY_SHOW_RESPONSES = "show_responses"
        private const val KEY_READ_RESPONSES_ALOUD = "read_responses_aloud"
        private const val KEY_MIC_MUTED = "mic_muted"

        // RTSP Video Stream settings
        private const val KEY_RTSP_ENABLED = "rtsp_enabled"
        private const val KEY_RTSP_PORT = "rtsp_port"
        private const val KEY_RTSP_FPS = "rtsp_fps"
        private const val KEY_RTSP_BITRATE = "rtsp_bitrate"
        private const val KEY_RTSP_RESOLUTION = "rtsp_resolution"
        private const val KEY_RTSP_MOTION_DETECTION = "rtsp_motion_detection"

        // RTSP Authentication settings
        private const val KEY_RTSP_AUTH_ENABLED = "rtsp_auth_enabled"
        private const val KEY_RTSP_AUTH_USER = "rtsp_auth_user"
        private const val KEY_RTSP_AUTH_PASSWORD = "rtsp_auth_password"

        // Wake motion detection mode/enabled — values are stored by ScreensaverPreferences
        private const val KEY_MOTION_WAKE_MODE = "motion_wake_mode"
        private const val KEY_MOTION_WAKE_ENABLED = "motion_wake_enabled"

        // SSDP Discovery
        private const val KEY_SSDP_ENABLED = "ssdp_enabled"

        // REST API Server
        private const val KEY_API_ENABLED = "api_enabled"
        private const val KEY_API_PASSWORD = "api_password"

        // Sample Collection (opt-in)
        private const val KEY_SAMPLE_COLLECTION_ENABLED = "sample_collection_enabled"
        private const val KEY_SAMPLE_COLLECTION_CONSENT = "sample_collection_consent"

        // Auto-brightness (sensor-based)
        private const val KEY_AUTO_BRIGHTNESS_ENABLED = "auto_brightness_enabled"
        private const val KEY_AUTO_BRIGHTNESS_MIN = "auto_brightness_min"
        private const val KEY_AUTO_BRIGHTNESS_MAX = "auto_brightness_max"
        private const val KEY_AUTO_BRIGHTNESS_CURVE = "auto_brightness_curve"

        // Default values
        const val DEFAULT_SCREENSAVER_MODE = "dim"
        const val DEFAULT_SCREENSAVER_TIMEOUT = 60
        const val DEFAULT_HA_URL = "http://192.168.1.x:8123"

        // REST API default password
        const val DEFAULT_API_PASSWORD = ""
        private const val KEY_SCREENSAVER_MODE = "screensaver_mode"
        private const val KEY_SCREENSAVER_TIMEOUT = "screensaver_timeout"
        const val DEFAULT_RTSP_PORT = 8554
        const val DEFAULT_RTSP_FPS = 15
        const val DEFAULT_RTSP_BITRATE = 2000000  // 2 Mbps
        const val RTSP_RESOLUTION_720P = "720p"
        const val RTSP_RESOLUTION_1080P = "1080p"
        const val RTSP_RESOLUTION_480P = "480p"

        // Auto-brightness curves
        const val BRIGHTNESS_CURVE_LINEAR = "linear"
        const val BRIGHTNESS_CURVE_GENTLE = "gentle"
        const val BRIGHTNESS_CURVE_AGGRESSIVE = "aggressive"
    }

    // Whether to keep the screen on
    var keepScreenOn: Boolean
        get() = prefs.getBoolean(KEY_KEEP_SCREEN_ON, true)
        set(value) = prefs.edit().putBoolean(KEY_KEEP_SCREEN_ON, value).apply()

    // Legacy kiosk lock flag (migrated into lockSettings)
    @Deprecated("Use lockSettings instead", ReplaceWith("lockSettings"))
    var kioskLocked: Boolean
        get() = prefs.getBoolean(KEY_KIOSK_LOCKED, false)
        set(value) = prefs.edit().putBoolean(KEY_KIOSK_LOCKED, value).apply()

    // App lock: lock-to-app
    // @deprecated - Use lockToApp for new code, kept for backwards compatibility
    @Deprecated("Use lockToApp instead", ReplaceWith("lockToApp"))
    var hideNavBars: Boolean
        get() = lockToApp
        set(value) { lockToApp = value }

    // App lock: lock-to-app exit toggle with migration from legacy hide_nav_bars
    var lockAppExit: Boolean
        get() {
            // Check for migration from legacy hide_nav_bars
            if (!prefs.contains(KEY_LOCK_APP_EXIT) && prefs.getBoolean(KEY_HIDE_NAV_BARS, false)) {
                // The flag is written on first read, so later reads take the stored key; after
                // that, changing hide_nav_bars (lockToApp) no longer alters lockAppExit.
                prefs.edit().putBoolean(KEY_LOCK_APP_EXIT, true).apply()
                // Returns true straight away because apply() writes asynchronously, so the stored
                // value may not be readable yet.
                return true
            }
            // With no legacy flag and no stored value this is false, and nothing is written, so a
            // later legacy flag can still trigger the migration.
            return prefs.getBoolean(KEY_LOCK_APP_EXIT, false)
        }
        set(value) = prefs.edit().putBoolean(KEY_LOCK_APP_EXIT, value).apply()

    // App lock: lock-to-app toggle (stored under the legacy hide_nav_bars key)
    var lockToApp: Boolean
        get() = prefs.getBoolean(KEY_HIDE_NAV_BARS, false)
        set(value) = prefs.edit().putBoolean(KEY_HIDE_NAV_BARS, value).apply()

    // App lock: lock settings with migration from legacy kiosk_locked
    var lockSettings: Boolean
        get() {
            // Check for migration from legacy kiosk_locked
            if (!prefs.contains(KEY_LOCK_SETTINGS) && prefs.getBoolean(KEY_KIOSK_LOCKED, false)) {
                // One-time copy of the legacy kiosk_locked flag. Once lock_settings exists,
                // kiosk_locked is ignored, even if it is changed later through kioskLocked.
                prefs.edit().putBoolean(KEY_LOCK_SETTINGS, true).apply()
                return true
            }
            // Defaults to false when neither key has been set; the default is not persisted.
            return prefs.getBoolean(KEY_LOCK_SETTINGS, false)
        }
        set(value) = prefs.edit().putBoolean(KEY_LOCK_SETTINGS, value).apply()

    // App lock: who can unlock — "pin" or "anyone" (default)
    var unlockMechanism: String
        get() = prefs.getString(KEY_UNLOCK_MECHANISM, UNLOCK_MECHANISM_ANYONE) ?: UNLOCK_MECHANISM_ANYONE
        set(value) = prefs.edit().putString(KEY_UNLOCK_MECHANISM, value).apply()

    // App lock: how the unlock UI is presented — "visible" (default) or "hidden"
    var unlockInterface: String
        get() = prefs.getString(KEY_UNLOCK_INTERFACE, UNLOCK_INTERFACE_VISIBLE) ?: UNLOCK_INTERFACE_VISIBLE
        set(value) = prefs.edit().putString(KEY_UNLOCK_INTERFACE, value).apply()

    // App lock: stored PIN string ("" = not set)
    var lockPin: String
        get() = prefs.getString(KEY_LOCK_PIN, "") ?: ""
        set(value) = prefs.edit().putString(KEY_LOCK_PIN, value).apply()

    // App lock: PIN length (4, 5, or 6)
    var lockPinLength: Int
        get() = prefs.getInt(KEY_LOCK_PIN_LENGTH, 4)
        set(value) = prefs.edit().putInt(KEY_LOCK_PIN_LENGTH, value.coerceIn(4, 6)).apply()

    // App lock: recovery email for forgot-PIN flow ("" = not configured)
    var lockRecoveryEmail: String
        get() = prefs.getString(KEY_LOCK_RECOVERY_EMAIL, "") ?: ""
        set(value) = prefs.edit().putString(KEY_LOCK_RECOVERY_EMAIL, value).apply()

    // Whether a PIN has been set
    val hasPinSet: Boolean
        get() = lockPin.isNotEmpty()

    // App lock: human-readable description of active lock features (null = no locks active)
    val lockDescription: String?
        get() {
            // Example: with both locks on the result is "(App Exit, Settings)"; with only settings
            // locked it is "(Settings)".
            val parts = mutableListOf<String>()
            if (lockAppExit) parts.add("App Exit")
            if (lockSettings) parts.add("Settings")
            // Null rather than an empty string, so callers can tell "no locks" apart from a
            // description.
            if (parts.isEmpty()) return null
            return "(${parts.joinToString(", ")})"
        }

    // App lock: whether any lock is active
    val isLocked: Boolean
        get() = lockAppExit || lockSettings

    // App lock: whether PIN is required for the current unlock mechanism
    val isPinRequired: Boolean
        get() = unlockMechanism == UNLOCK_MECHANISM_PIN && hasPinSet

    // Whether to use native login
    // Defaults to true on Amazon devices
    var useNativeLogin: Boolean
        get() = prefs.getBoolean(KEY_USE_NATIVE_LOGIN, Build.MANUFACTURER.startsWith("Amazon", ignoreCase = true))
        set(value) = prefs.edit().putBoolean(KEY_USE_NATIVE_LOGIN, value).apply()

    // Whether to keep user logged in — allows auto-reauth when the session dies
    var keepLoggedIn: Boolean
        get() = prefs.getBoolean(KEY_KEEP_LOGGED_IN, true)
        set(value) = prefs.edit().putBoolean(KEY_KEEP_LOGGED_IN, value).apply()

    // Stored HA credentials for auto-reauth
    var haUsername: String
        get() = prefs.getString(KEY_HA_USERNAME, "") ?: ""
        set(value) = prefs.edit().putString(KEY_HA_USERNAME, value).apply()

    var haPassword: String
        get() = prefs.getString(KEY_HA_PASSWORD, "") ?: ""
        set(value) = prefs.edit().putString(KEY_HA_PASSWORD, value).apply()

    // Full HA URL (used in direct mode)
    var haUrl: String
        get() = prefs.getString(KEY_HA_URL, DEFAULT_HA_URL) ?: DEFAULT_HA_URL
        set(value) = prefs.edit().putString(KEY_HA_URL, value).apply()

    // Whether auto-build mode is active (base URL + dashboard slug) vs direct full URL.
    var autoBuildUrl: Boolean
        get() = prefs.getBoolean(KEY_AUTO_BUILD_URL, true)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_BUILD_URL, value).apply()

    // HA base URL (used in auto-build mode). Full URL minus the dashboard path slug.
    var haBaseUrl: String
        get() = prefs.getString(KEY_HA_BASE_URL, "") ?: ""
        set(value) = prefs.edit().putString(KEY_HA_BASE_URL, value).apply()

    // Dashboard name slug (auto-build mode) — leading slash optional, tolerated by building logic.
    var dashboardName: String
        get() = prefs.getString(KEY_DASHBOARD_NAME, "") ?: ""
        set(value) = prefs.edit().putString(KEY_DASHBOARD_NAME, value).apply()

    // Whether the beta welcome dialog has been shown
    var betaWelcomeShown: Boolean
        get() = prefs.getBoolean(KEY_BETA_WELCOME_SHOWN, false)
        set(value) = prefs.edit().putBoolean(KEY_BETA_WELCOME_SHOWN, value).apply()

    /**
     * Compare [currentVersionCode] against the stored version from the last launch.
     * Returns true only when the stored value is known (non-zero) and differs.
     * Fresh installs (lastVersion == 0) return false and get stamped without a false update
     * signal. Updates the stored value when it differs, so subsequent launches see the current
     * version.
     */
    fun checkAndUpdateAppVersion(currentVersionCode: Int): Boolean {
        // Zero means no version has ever been stamped. This is the fresh-install case, and also
        // any install that predates this key.
        val lastVersion = prefs.getInt(KEY_LAST_APP_VERSION, 0)
        // Example: stored 41, current 42 gives true; stored 0, current 42 gives false; stored 42,
        // current 42 gives false. A downgrade (stored 43, current 42) also counts as an update.
        val isUpdate = lastVersion != 0 && lastVersion != currentVersionCode
        // Writes only on change, so repeated launches on the same version cause no disk write.
        if (lastVersion != currentVersionCode) {
            prefs.edit().putInt(KEY_LAST_APP_VERSION, currentVersionCode).apply()
        }
        // The result is computed before the write, so it reflects the previous launch. A second
        // call with the same code returns false.
        return isUpdate
    }

    // Native login access token (short-lived ~30 min)
    var haAccessToken: String
        get() = prefs.getString(KEY_HA_ACCESS_TOKEN, "") ?: ""
        set(value) = prefs.edit().putString(KEY_HA_ACCESS_TOKEN, value).apply()

    // Native login refresh token (for renewing access tokens)
    var haRefreshToken: String
        get() = prefs.getString(KEY_HA_REFRESH_TOKEN, "") ?: ""
        set(value) = prefs.edit().putString(KEY_HA_REFRESH_TOKEN, value).apply()

    // When the current access token expires (System.currentTimeMillis())
    var haTokenExpiry: Long
        get() = prefs.getLong(KEY_HA_TOKEN_EXPIRY, 0)
        set(value) = prefs.edit().putLong(KEY_HA_TOKEN_EXPIRY, value).apply()

    // Whether we have stored native login tokens
    val hasHaAccessToken: Boolean
        get() = haAccessToken.isNotEmpty()

    // Whether the stored token has expired (false when no expiry is stored)
    val isHaTokenExpired: Boolean
        get() = haTokenExpiry > 0 && System.currentTimeMillis() > haTokenExpiry

    // Whether the user has completed setup wizard
    var isSetupComplete: Boolean
        get() = prefs.getBoolean(KEY_SETUP_COMPLETE, false)
        set(value) = prefs.edit().putBoolean(KEY_SETUP_COMPLETE, value).apply()

    // Whether to enable dashboard telemetry
    var dashboardTelemetryEnabled: Boolean
        get() = prefs.getBoolean(KEY_DASHBOARD_TELEMETRY_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_DASHBOARD_TELEMETRY_ENABLED, value).apply()

    // Whether user has given consent for dashboard telemetry
    var dashboardTelemetryConsent: Boolean
        get() = prefs.getBoolean(KEY_DASHBOARD_TELEMETRY_CONSENT, false)
        set(value) = prefs.edit().putBoolean(KEY_DASHBOARD_TELEMETRY_CONSENT, value).apply()

    // Whether to enable voice command via Home Assistant
    var voiceEnabled: Boolean
        get() = prefs.getBoolean(KEY_VOICE_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_VOICE_ENABLED, value).apply()

    // Voice command device id ("" = not registered yet)
    var voiceDeviceId: String
        get() = prefs.getString(KEY_VOICE_DEVICE_ID, "") ?: ""
        set(value) = prefs.edit().putString(KEY_VOICE_DEVICE_ID, value).apply()

    // Voice license state
    var voiceLicenseEmail: String
        get() = prefs.getString(KEY_VOICE_LICENSE_EMAIL, "") ?: ""
        set(value) = prefs.edit().putString(KEY_VOICE_LICENSE_EMAIL, value).apply()

    var voiceLicenseLastCheck: Long
        get() = prefs.getLong(KEY_VOICE_LICENSE_LAST_CHECK, 0)
        set(value) = prefs.edit().putLong(KEY_VOICE_LICENSE_LAST_CHECK, value).apply()

    var voiceLicenseStatus: String
        get() = prefs.getString(KEY_VOICE_LICENSE_STATUS, "none") ?: "none"
        set(value) = prefs.edit().putString(KEY_VOICE_LICENSE_STATUS, value).apply()

    var voiceTrialExpiry: Long
        get() = prefs.getLong(KEY_VOICE_TRIAL_EXPIRY, 0)
        set(value) = prefs.edit().putLong(KEY_VOICE_TRIAL_EXPIRY, value).apply()

    var voiceTrialStart: Long
        get() = prefs.getLong(KEY_VOICE_TRIAL_START, 0)
        set(value) = prefs.edit().putLong(KEY_VOICE_TRIAL_START, value).apply()

    // Whether WebSocket ping/pong keepalive is enabled
    var websocketPingEnabled: Boolean
        get() = prefs.getBoolean(KEY_WEBSOCKET_PING_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_WEBSOCKET_PING_ENABLED, value).apply()

    // Whether WiFi performance lock is enabled
    var wifiLockEnabled: Boolean
        get() = prefs.getBoolean(KEY_WIFI_LOCK_ENABLED, true)
        set(value) = prefs.edit().putBoolean(KEY_WIFI_LOCK_ENABLED, value).apply()

    // Whether the battery optimization exemption dialog has been shown (one-time prompt)
    var batteryOptimizationPrompted: Boolean
        get() = prefs.getBoolean(KEY_BATTERY_OPTIMIZATION_PROMPTED, false)
        set(value) = prefs.edit().putBoolean(KEY_BATTERY_OPTIMIZATION_PROMPTED, value).apply()

    // Whether Dashie should auto-launch when the screen turns on
    var launchOnWake: Boolean
        get() = prefs.getBoolean(KEY_LAUNCH_ON_WAKE, false)
        set(value) = prefs.edit().putBoolean(KEY_LAUNCH_ON_WAKE, value).apply()

    // Whether the one-time swipe tip has been shown
    var swipeTipShown: Boolean
        get() = prefs.getBoolean(KEY_SWIPE_TIP_SHOWN, false)
        set(value) = prefs.edit().putBoolean(KEY_SWIPE_TIP_SHOWN, value).apply()

    // Whether interaction priority mode is enabled
    var interactionPriorityEnabled: Boolean
        get() = prefs.getBoolean(KEY_INTERACTION_PRIORITY_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_INTERACTION_PRIORITY_ENABLED, value).apply()

    // Device name
    // Uses Build.MODEL as default if not explicitly set
    var deviceName: String
        get() = prefs.getString(KEY_DEVICE_NAME, null) ?: Build.MODEL
        set(value) = prefs.edit().putString(KEY_DEVICE_NAME, value).apply()

    // Stable device UUID
    // Generated once on first access, never changes
    val deviceUuid: String
        get() {
            // Null means the key was never written. An empty string would still be returned as the
            // id.
            val existing = prefs.getString(KEY_DEVICE_UUID, null)
            if (existing != null) return existing
            // A random (version 4) UUID. It is persisted before being returned, so every later
            // read in this install returns the same value until reset() clears it.
            val uuid = UUID.randomUUID().toString()
            prefs.edit().putString(KEY_DEVICE_UUID, uuid).apply()
            return uuid
        }

    // Response handling mode; initialized from the legacy show/read flags on first access.
    var responseHandling: String
        get() {
            // Once a mode is stored, the legacy show/read flags are never consulted again.
            val stored = prefs.getString(KEY_RESPONSE_HANDLING, null)
            if (stored != null) return stored
            // Both legacy flags default to true, so an install with neither flag starts in
            // read_and_display.
            val show = prefs.getBoolean(KEY_SHOW_RESPONSES, true)
            val read = prefs.getBoolean(KEY_READ_RESPONSES_ALOUD, true)
            val mode = when {
                show && read -> RESPONSE_HANDLING_READ_AND_DISPLAY
                show && !read -> RESPONSE_HANDLING_DISPLAY_ONLY
                !show && read -> RESPONSE_HANDLING_READ_ONLY
                else -> RESPONSE_HANDLING_NONE
            }
            // The derived mode is persisted, so the migration runs at most once per install, or
            // again after reset().
            prefs.edit().putString(KEY_RESPONSE_HANDLING, mode).apply()
            return mode
        }
        set(value) = prefs.edit().putString(KEY_RESPONSE_HANDLING, value).apply()

    /**
     * Response display and TTS are both derived from responseHandling:
     *
     *   show=true,  read=false → "display_only"
     *   show=true,  read=true  → "read_and_display"
     *   show=false, read=true  → "read_only"
     *   show=false, read=false → "none"
     */

    // Whether responses are displayed.
    var showResponses: Boolean
        get() = responseHandling == RESPONSE_HANDLING_READ_AND_DISPLAY ||
            responseHandling == RESPONSE_HANDLING_DISPLAY_ONLY
        set(value) {
            // Reads the current spoken state first, so changing display keeps the TTS half of the
            // mode. Example: read_only with value=true becomes read_and_display.
            val read = readResponsesAloud
            responseHandling = when {
                value && read -> RESPONSE_HANDLING_READ_AND_DISPLAY
                value && !read -> RESPONSE_HANDLING_DISPLAY_ONLY
                !value && read -> RESPONSE_HANDLING_READ_ONLY
                else -> RESPONSE_HANDLING_NONE
            }
        }

    // Whether responses are spoken aloud.
    var readResponsesAloud: Boolean
        get() = responseHandling == RESPONSE_HANDLING_READ_AND_DISPLAY ||
            responseHandling == RESPONSE_HANDLING_READ_ONLY
        set(value) {
            // Reads the current display state first, so changing TTS keeps the display half.
            // Example: display_only with value=true becomes read_and_display.
            val show = showResponses
            responseHandling = when {
                value && show -> RESPONSE_HANDLING_READ_AND_DISPLAY
                value && !show -> RESPONSE_HANDLING_READ_ONLY
                !value && show -> RESPONSE_HANDLING_DISPLAY_ONLY
                else -> RESPONSE_HANDLING_NONE
            }
        }

    // Mic mute — turns off microphone (wake word + voice commands)
    var micMuted: Boolean
        get() = prefs.getBoolean(KEY_MIC_MUTED, false)
        set(value) = prefs.edit().putBoolean(KEY_MIC_MUTED, value).apply()

    // RTSP Video Stream settings
    var rtspEnabled: Boolean
        get() = prefs.getBoolean(KEY_RTSP_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_RTSP_ENABLED, value).apply()

    var rtspPort: Int
        get() = prefs.getInt(KEY_RTSP_PORT, DEFAULT_RTSP_PORT)
        set(value) = prefs.edit().putInt(KEY_RTSP_PORT, value.coerceIn(1024, 65535)).apply()

    var rtspFps: Int
        get() = prefs.getInt(KEY_RTSP_FPS, DEFAULT_RTSP_FPS)
        set(value) = prefs.edit().putInt(KEY_RTSP_FPS, value.coerceIn(10, 30)).apply()

    var rtspBitrate: Int
        get() = prefs.getInt(KEY_RTSP_BITRATE, DEFAULT_RTSP_BITRATE)
        set(value) = prefs.edit().putInt(KEY_RTSP_BITRATE, value.coerceIn(500000, 10000000)).apply()

    var rtspResolution: String
        get() = prefs.getString(KEY_RTSP_RESOLUTION, RTSP_RESOLUTION_720P) ?: RTSP_RESOLUTION_720P
        set(value) = prefs.edit().putString(KEY_RTSP_RESOLUTION, value).apply()

    var rtspMotionDetection: Boolean
        get() = prefs.getBoolean(KEY_RTSP_MOTION_DETECTION, true)
        set(value) = prefs.edit().putBoolean(KEY_RTSP_MOTION_DETECTION, value).apply()

    // Whether to stop the stream when no clients are connected
    var stopStreamWhenNoClients: Boolean
        get() = prefs.getBoolean(KEY_STOP_STREAM_WHEN_NO_CLIENTS, false)
        set(value) = prefs.edit().putBoolean(KEY_STOP_STREAM_WHEN_NO_CLIENTS, value).apply()

    // Parse resolution string to width/height
    val rtspResolutionWidth: Int
        get() = when (rtspResolution) {
            // Any stored string outside the three known values maps to 1280x720, the same as the
            // default resolution. Width and height use the same fallback, so they always form a
            // matching pair.
            RTSP_RESOLUTION_1080P -> 1920
            RTSP_RESOLUTION_720P -> 1280
            RTSP_RESOLUTION_480P -> 640
            else -> 1280
        }

    val rtspResolutionHeight: Int
        get() = when (rtspResolution) {
            RTSP_RESOLUTION_1080P -> 1080
            RTSP_RESOLUTION_720P -> 720
            RTSP_RESOLUTION_480P -> 480
            else -> 720
        }

    // RTSP Authentication settings (off by default)
    var rtspAuthEnabled: Boolean
        get() = prefs.getBoolean(KEY_RTSP_AUTH_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_RTSP_AUTH_ENABLED, value).apply()

    var rtspAuthUser: String
        get() = prefs.getString(KEY_RTSP_AUTH_USER, "") ?: ""
        set(value) = prefs.edit().putString(KEY_RTSP_AUTH_USER, value).apply()

    var rtspAuthPassword: String
        get() = prefs.getString(KEY_RTSP_AUTH_PASSWORD, "") ?: ""
        set(value) = prefs.edit().putString(KEY_RTSP_AUTH_PASSWORD, value).apply()

    // Whether RTSP auth credentials are configured (both user and password present)
    val hasRtspCredentials: Boolean
        get() = rtspAuthUser.isNotEmpty() && rtspAuthPassword.isNotEmpty()

    // SSDP Discovery: enabled by default
    var ssdpEnabled: Boolean
        get() = prefs.getBoolean(KEY_SSDP_ENABLED, true)
        set(value) = prefs.edit().putBoolean(KEY_SSDP_ENABLED, value).apply()

    // REST API Server
    var apiEnabled: Boolean
        get() = prefs.getBoolean(KEY_API_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_API_ENABLED, value).apply()

    var apiPassword: String
        get() = prefs.getString(KEY_API_PASSWORD, DEFAULT_API_PASSWORD) ?: DEFAULT_API_PASSWORD
        set(value) = prefs.edit().putString(KEY_API_PASSWORD, value).apply()

    // Sample Collection: opt-in, requires consent
    var sampleCollectionEnabled: Boolean
        get() = prefs.getBoolean(KEY_SAMPLE_COLLECTION_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_SAMPLE_COLLECTION_ENABLED, value).apply()

    var sampleCollectionConsent: Boolean
        get() = prefs.getBoolean(KEY_SAMPLE_COLLECTION_CONSENT, false)
        set(value) = prefs.edit().putBoolean(KEY_SAMPLE_COLLECTION_CONSENT, value).apply()

    // Auto-brightness (sensor-based)
    var autoBrightnessEnabled: Boolean
        get() = prefs.getBoolean(KEY_AUTO_BRIGHTNESS_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_BRIGHTNESS_ENABLED, value).apply()

    var autoBrightnessMin: Int
        get() = prefs.getInt(KEY_AUTO_BRIGHTNESS_MIN, 10)
        set(value) = prefs.edit().putInt(KEY_AUTO_BRIGHTNESS_MIN, value.coerceIn(0, 100)).apply()

    var autoBrightnessMax: Int
        get() = prefs.getInt(KEY_AUTO_BRIGHTNESS_MAX, 100)
        set(value) = prefs.edit().putInt(KEY_AUTO_BRIGHTNESS_MAX, value.coerceIn(0, 100)).apply()

    var autoBrightnessCurve: String
        get() = prefs.getString(KEY_AUTO_BRIGHTNESS_CURVE, BRIGHTNESS_CURVE_LINEAR) ?: BRIGHTNESS_CURVE_LINEAR
        set(value) = prefs.edit().putString(KEY_AUTO_BRIGHTNESS_CURVE, value).apply()

    // WebView auto-reload when sensor states become stale, in minutes (0-30).
    // Default 3 minutes. Set to 0 to disable.
    var autoReloadStaleMinutes: Int
        get() = prefs.getInt(KEY_AUTO_RELOAD_STALE_MINUTES, 3)
        set(value) = prefs.edit().putInt(KEY_AUTO_RELOAD_STALE_MINUTES, value.coerceIn(0, 30)).apply()

    // Sidebar / tabs visibility
    var hideSidebar: Boolean
        get() = prefs.getBoolean(KEY_HIDE_SIDEBAR, true)
        set(value) = prefs.edit().putBoolean(KEY_HIDE_SIDEBAR, value).apply()

    var hideTabs: Boolean
        get() = prefs.getBoolean(KEY_HIDE_TABS, false)
        set(value) = prefs.edit().putBoolean(KEY_HIDE_TABS, value).apply()

    // Whether to start the app on boot
    var startOnBoot: Boolean
        get() = prefs.getBoolean(KEY_START_ON_BOOT, false)
        set(value) = prefs.edit().putBoolean(KEY_START_ON_BOOT, value).apply()

    // =========================================================================
    // Screensaver properties — delegated to ScreensaverPreferences
    // =========================================================================

    /** @see ScreensaverPreferences.screensaverMode */
    var screensaverMode: String
        get() = screensaver.screensaverMode
        set(value) { screensaver.screensaverMode = value }

    /** @see ScreensaverPreferences.screensaverTimeout */
    var screensaverTimeout: Int
        get() = screensaver.screensaverTimeout
        set(value) { screensaver.screensaverTimeout = value }

    /** @see ScreensaverPreferences.cameraWakeThreshold */
    var cameraWakeThreshold: Int
        get() = screensaver.cameraWakeThreshold
        set(value) { screensaver.cameraWakeThreshold = value }

    /** @see ScreensaverPreferences.cameraWakeThresholdDouble */
    val cameraWakeThresholdDouble: Double get() = screensaver.cameraWakeThresholdDouble

    /** @see ScreensaverPreferences.cameraWakeThresholdTenths */
    var cameraWakeThresholdTenths: Int
        get() = screensaver.cameraWakeThresholdTenths
        set(value) { screensaver.cameraWakeThresholdTenths = value }

    /** @see ScreensaverPreferences.motionWakeMode */
    var motionWakeMode: String
        get() = screensaver.motionWakeMode
        set(value) { screensaver.motionWakeMode = value }

    /** @see ScreensaverPreferences.motionWakeEnabled */
    @Deprecated("Kept for backwards compatibility")
    var motionWakeEnabled: Boolean
        get() = screensaver.motionWakeEnabled
        set(value) { screensaver.motionWakeEnabled = value }

    // Whether camera motion detection is enabled
    var cameraMotionEnabled: Boolean
        get() = prefs.getBoolean(KEY_CAMERA_MOTION_ENABLED, false)
        set(value) {
            // The enabled flag is written before the permission flag is cleared. Both are separate
            // apply() calls, so they are not one atomic edit.
            prefs.edit().putBoolean(KEY_CAMERA_MOTION_ENABLED, value).apply()
            // Only disabling resets the permission flag. Enabling leaves it as it was.
            if (!value) {
                // Reset permission flag when camera disabled so re-enabling triggers a fresh permission prompt
                prefs.edit().putBoolean(KEY_CAMERA_PERMISSION_REQUESTED, false).apply()
            }
        }

    // Whether CAMERA permission has been requested at least once
    var cameraPermissionRequested: Boolean
        get() = prefs.getBoolean(KEY_CAMERA_PERMISSION_REQUESTED, false)
        set(value) = prefs.edit().putBoolean(KEY_CAMERA_PERMISSION_REQUESTED, value).apply()

    // ========== HA URL BUILDING ==========

    /**
     * Parses a full HA URL and extracts the base URL and dashboard name.
     * Example: "http://192.168.1.100:8123/dashboard-photos-screensaver?kiosk" ->
     *          base="http://192.168.1.100:8123", name="dashboard-photos-screensaver"
     */
    fun parseUrl(url: String) {
        try {
            // The query (for example "?kiosk") is dropped before parsing, so it never reaches
            // haBaseUrl or dashboardName.
            val urlWithoutQuery = url.substringBefore("?")
            val parsed = URL(urlWithoutQuery)

            // Build base URL (protocol://host:port)
            val port = parsed.port
            val defaultPort = parsed.defaultPort
            // Any user info in the URL is not carried into the base, because only protocol, host
            // and port are used.
            haBaseUrl = if (port != -1 && port != defaultPort) {
                "${parsed.protocol}://${parsed.host}:$port"
            } else {
                "${parsed.protocol}://${parsed.host}"
            }

            // Extract dashboard name from path
            val path = parsed.path.trimStart('/')
            // The whole remaining path becomes the slug, including inner slashes. Example: "/a/b/"
            // gives "a/b/". A trailing slash is kept.
            dashboardName = if (path.isNotEmpty()) path else ""

        } catch (e: Exception) {
            // Fallback: just store as base URL if parsing fails
            haBaseUrl = url.substringBefore("?")
            // On failure the whole string, minus the query, becomes the base and the slug is
            // cleared, so buildFullUrl returns that string unchanged.
            dashboardName = ""
        }
    }

    /**
     * Builds the full URL from base + dashboard.
     *
     * Auto-build mode: strips trailing slashes from base, strips leading slashes from name,
     * joins with a single slash. If dashboardName is blank, returns just baseUrl.
     *
     * Direct mode: returns haUrl verbatim. If autoBuildUrl=true but haBaseUrl is empty,
     * falls back to haUrl.
     */
    fun buildFullUrl(): String {
        // An empty base forces direct mode even when autoBuildUrl is true, so a half-configured
        // auto-build never produces a URL like "/slug".
        if (!autoBuildUrl || haBaseUrl.isEmpty()) return haUrl
        val base = haBaseUrl.trimEnd('/')
        val slug = dashboardName.trim().trimStart('/')
        // A blank slug (after trimming) yields just the base, with no trailing slash.
        return if (slug.isNotEmpty()) "$base/$slug" else base
    }

    // ========== CREDENTIAL MANAGEMENT ==========

    fun hasStoredCredentials(): Boolean = haUsername.isNotEmpty() && haPassword.isNotEmpty()

    fun clearCredentials() {
        // Removes only the username and password. Tokens are cleared separately by clearHaTokens.
        prefs.edit()
            .remove(KEY_HA_USERNAME)
            .remove(KEY_HA_PASSWORD)
            .apply()
    }

    fun clearHaTokens() {
        // Removing the expiry makes haTokenExpiry read 0, which isHaTokenExpired treats as not
        // expired. hasHaAccessToken becomes false, though.
        prefs.edit()
            .remove(KEY_HA_ACCESS_TOKEN)
            .remove(KEY_HA_REFRESH_TOKEN)
            .remove(KEY_HA_TOKEN_EXPIRY)
            .apply()
    }

    /**
     * Wipe all stored app lock settings (lock flags, unlock options, PIN and recovery email).
     */
    fun clearLockSettings() {
        // The legacy kiosk_locked and hide_nav_bars keys are left in place. lock_settings and
        // lock_app_exit are stored as false rather than removed, so the next read of
        // lockSettings or lockAppExit does not migrate the legacy flags back to true.
        prefs.edit()
            .putBoolean(KEY_LOCK_APP_EXIT, false)
            .putBoolean(KEY_LOCK_SETTINGS, false)
            .remove(KEY_UNLOCK_MECHANISM)
            .remove(KEY_UNLOCK_INTERFACE)
            .remove(KEY_LOCK_PIN)
            .remove(KEY_LOCK_PIN_LENGTH)
            .remove(KEY_LOCK_RECOVERY_EMAIL)
            .apply()
    }

    /**
     * Returns true if the user should be automatically logged in.
     * Requires keepLoggedIn=true and stored credentials (username + password).
     */
    fun shouldAutoLogin(): Boolean = keepLoggedIn && hasStoredCredentials()

    /**
     * Persists OAuth2 tokens and computes the expiry timestamp.
     * @param accessToken Short-lived access token
     * @param refreshToken Refresh token (pass null to keep existing)
     * @param expiresIn Seconds until access token expires (default 1800 = 30 min)
     */
    fun updateHaTokens(accessToken: String, refreshToken: String?, expiresIn: Long = 1800) {
        haAccessToken = accessToken
        // A null refresh token keeps the stored one. An empty string overwrites it with "".
        if (refreshToken != null) {
            haRefreshToken = refreshToken
        }
        // Expiry is an absolute wall-clock time in ms. Example: the default of 1800 s adds
        // 1,800,000 ms to now. An expiresIn of 0 or less makes isHaTokenExpired true on the next
        // read, provided the sum is positive.
        haTokenExpiry = System.currentTimeMillis() + (expiresIn * 1000)
    }

    // Reset all preferences to defaults
    fun reset() {
        // Clears every key in this preferences file, including deviceUuid, the version stamp,
        // tokens and credentials. The next deviceUuid read generates a new id, and
        // checkAndUpdateAppVersion treats the next launch as a fresh install.
        prefs.edit().clear().apply()
    }
}
