package com.qualario.Dashie.halite.screensaver

import android.content.Context
import android.content.SharedPreferences
import com.qualario.Dashie.halite.HalitePreferences

/**
 * Screensaver and motion-wake settings, kept in the same preference file as HalitePreferences.
 */
class ScreensaverPreferences(context: Context) {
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

    val cameraWakeThresholdDouble: Double get() = cameraWakeThresholdTenths / 10.0

    var motionWakeMode: String
        get() = prefs.getString("motion_wake_mode", "disabled") ?: "disabled"
        set(value) = prefs.edit().putString("motion_wake_mode", value).apply()

    var motionWakeEnabled: Boolean
        get() = motionWakeMode != "disabled"
        set(value) { motionWakeMode = if (value) "camera" else "disabled" }
}
