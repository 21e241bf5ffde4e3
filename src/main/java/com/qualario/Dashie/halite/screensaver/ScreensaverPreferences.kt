package com.qualario.Dashie.halite.screensaver

import android.content.Context
import android.content.SharedPreferences
import com.qualario.Dashie.halite.HalitePreferences

/**
 * Screensaver and motion-wake settings, kept in the same preference file as HalitePreferences.
 */
class ScreensaverPreferences(context: Context) {
    /**
     * Same file name as HalitePreferences, so the two classes share these values.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("dashie_lite_prefs", Context.MODE_PRIVATE)

    var screensaverMode: String
        get() = prefs.getString("screensaver_mode", HalitePreferences.DEFAULT_SCREENSAVER_MODE) ?: HalitePreferences.DEFAULT_SCREENSAVER_MODE
        set(value) = prefs.edit().putString("screensaver_mode", value).apply()

    var screensaverTimeout: Int
        get() = prefs.getInt("screensaver_timeout", HalitePreferences.DEFAULT_SCREENSAVER_TIMEOUT)
        set(value) = prefs.edit().putInt("screensaver_timeout", value).apply()

    // Camera wake sensitivity in whole percent of changed pixels
    var cameraWakeThreshold: Int
        get() = cameraWakeThresholdTenths / 10
        set(value) { cameraWakeThresholdTenths = value * 10 }

    // The same threshold in tenths of a percent
    var cameraWakeThresholdTenths: Int
        get() = prefs.getInt("camera_wake_threshold", 50)
        set(value) = prefs.edit().putInt("camera_wake_threshold", value).apply()

    /**
     * Keeps the tenths: 55 gives 5.5.
     */
    val cameraWakeThresholdDouble: Double get() = cameraWakeThresholdTenths / 10.0

    var motionWakeMode: String
        get() = prefs.getString("motion_wake_mode", "disabled") ?: "disabled"
        set(value) = prefs.edit().putString("motion_wake_mode", value).apply()

    var motionWakeEnabled: Boolean
        get() = motionWakeMode != "disabled"
        set(value) { motionWakeMode = if (value) "camera" else "disabled" }

    // Photo source of the "photos" mode: "local", "ha_media", "google" or "immich" (the API's names)
    var photoSourceType: String
        get() = prefs.getString("photo_source", "local") ?: "local"
        set(value) = prefs.edit().putString("photo_source", value).apply()

    // Folder picked for the local photo source
    var localPhotoFolder: String
        get() = prefs.getString("local_photo_folder", "") ?: ""
        set(value) = prefs.edit().putString("local_photo_folder", value).apply()

    // Home Assistant media folder, relative to the local media source ("." is its root)
    var haMediaFolder: String
        get() = prefs.getString("ha_media_folder", ".") ?: "."
        set(value) = prefs.edit().putString("ha_media_folder", value).apply()

    // Seconds each photo stays on screen
    var photoDuration: Int
        get() = prefs.getInt("photo_duration", 10)
        set(value) = prefs.edit().putInt("photo_duration", value).apply()

    // Page the "url" mode shows
    var screensaverUrl: String
        get() = prefs.getString("screensaver_url", "") ?: ""
        set(value) = prefs.edit().putString("screensaver_url", value).apply()

    // App the "app" mode starts
    var screensaverApp: String
        get() = prefs.getString("screensaver_app", "") ?: ""
        set(value) = prefs.edit().putString("screensaver_app", value).apply()

    // Clock on the dim overlay
    var showClock: Boolean
        get() = prefs.getBoolean("screensaver_show_clock", true)
        set(value) = prefs.edit().putBoolean("screensaver_show_clock", value).apply()
}
