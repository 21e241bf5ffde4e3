package com.qualario.Dashie.halite

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import app.control.BrightnessManager

/**
 * Auto-brightness from the light sensor: the lux reading, through the chosen curve, gives a
 * brightness between the minimum and maximum (percent), set through the brightness manager. While
 * off, the manual brightness applies.
 */
class LightSensorBrightnessController(
    context: Context,
    prefs: HalitePreferences,
    private val brightnessManager: BrightnessManager
) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val lightSensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
    private var enabled = false
    private var min = prefs.autoBrightnessMin
    private var max = prefs.autoBrightnessMax
    private var curve = prefs.autoBrightnessCurve
    private var lastLevel = -1
    /** Told the brightness (percent) each time the sensor sets a new level. */
    var onLevelApplied: ((Int) -> Any?)? = null

    var currentLux = 0f
        private set

    val hasSensor: Boolean get() = lightSensor != null

    init {
        // The flag starts false, so a false preference leaves the sensor unregistered.
        setEnabled(prefs.autoBrightnessEnabled)
    }

    fun getCurrentLuxInt(): Int = Math.round(currentLux)

    fun setEnabled(enabled: Boolean) {
        if (enabled == this.enabled) return
        this.enabled = enabled
        // Reset so the next apply() always sends a level. Levels are never negative, so -1 never
        // matches.
        lastLevel = -1
        if (enabled) {
            if (lightSensor == null) Log.w(TAG, "🔆 No light sensor")
            else sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL)
        } else {
            sensorManager.unregisterListener(this)
        }
    }

    fun setMinMax(min: Int, max: Int) {
        this.min = min.coerceIn(0, 100)
        // Max is clamped to at least min, so the range is never inverted.
        this.max = max.coerceIn(this.min, 100)
        apply()
    }

    fun setCurve(curve: String) {
        this.curve = curve
        apply()
    }

    fun setManualBrightness(brightness: Int) {
        // Ignored while auto-brightness is on. The percent is sent in tenths, so 64 becomes 6.
        if (!enabled) brightnessManager.setBrightnessLevel(Math.round(brightness / 10f))
    }

    /** Brightness (percent) for a lux reading: lux up to [MAX_LUX] spans min to max. */
    fun brightnessFor(lux: Float): Int {
        val fraction = (lux / MAX_LUX).coerceIn(0f, 1f).toDouble()
        val shaped = when (curve) {
            // Gentle stays low until the room is bright; aggressive brightens early.
            HalitePreferences.BRIGHTNESS_CURVE_GENTLE -> fraction * fraction
            HalitePreferences.BRIGHTNESS_CURVE_AGGRESSIVE -> Math.sqrt(fraction)
            else -> fraction
        }
        // Example: min 10, max 90 and lux 250 give fraction 0.25. Gentle (0.0625) gives 15, linear
        // gives 30, and aggressive (0.5) gives 50.
        return Math.round(min + (max - min) * shaped).toInt()
    }

    fun release() = sensorManager.unregisterListener(this)

    private fun apply() {
        if (!enabled) return
        // The level is sent in tenths: 47% becomes level 5, and the callback gets 50.
        val level = Math.round(brightnessFor(currentLux) / 10f)
        // Skipping repeats means small lux changes within one step don't resend the same level.
        if (level == lastLevel) return
        lastLevel = level
        brightnessManager.setBrightnessLevel(level)
        onLevelApplied?.invoke(level * 10)
    }

    override fun onSensorChanged(event: SensorEvent) {
        currentLux = event.values[0]
        apply()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        private const val TAG = "LightSensorBrightness"
        const val MAX_LUX = 1000f
    }
}
