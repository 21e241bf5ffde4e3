package com.qualario.Dashie.halite

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import app.control.BrightnessManager
import app.resources2.ViewIds
import com.qualario.Dashie.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

@RunWith(RobolectricTestRunner::class)
class LightSensorBrightnessTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = HalitePreferences(app)
    private val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private fun systemBrightness() = Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS)

    private fun lux(value: Float) {
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(value)).build())
    }

    @Test
    fun lightSensorSetsTheBrightness() {
        // The light sensor is added before the activity is built so the activity finds one.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT))
        prefs.isSetupComplete = true
        prefs.autoBrightnessEnabled = true
        prefs.autoBrightnessMin = 10
        prefs.autoBrightnessMax = 90
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val controller = activity.lightSensorController!!
        lux(1000f)
        assertEquals(1000, controller.getCurrentLuxInt())
        // 1000 lux hits the 90 % maximum. In integer math 9 * 255 / 10 = 229.
        assertEquals(9 * 255 / 10, systemBrightness())
        // The sidebar's auto-brightness row shows the level the sensor set.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Auto (90%)", activity.findViewById<TextView>(ViewIds.textBrightnessAutoValue).text.toString())
        lux(0f)
        // 0 lux falls to the 10 % minimum, 255 / 10 = 25.
        assertEquals(1 * 255 / 10, systemBrightness())

        // Off: the sensor no longer counts, the manual brightness does.
        controller.setEnabled(false)
        controller.setManualBrightness(50)
        lux(1000f)
        // With the controller off, the manual 50 % gives 127 whatever the lux.
        assertEquals(5 * 255 / 10, systemBrightness())
    }

    @Test
    fun brightnessCurves() {
        val controller = LightSensorBrightnessController(app, prefs, BrightnessManager(Robolectric.buildActivity(android.app.Activity::class.java).get()))
        controller.setMinMax(0, 100)
        // The same 250 lux is tried under the default, "gentle" and "aggressive" curves over a
        // 0–100 range.
        assertEquals(25, controller.brightnessFor(250f))
        controller.setCurve("gentle")
        assertEquals(6, controller.brightnessFor(250f))
        controller.setCurve("aggressive")
        assertEquals(50, controller.brightnessFor(250f))
        // Bright sunlight stays at the maximum; the range is kept in order.
        controller.setMinMax(20, 60)
        assertEquals(60, controller.brightnessFor(50_000f))
        assertEquals(20, controller.brightnessFor(0f))
        // With the bounds given reversed, 500 lux still lands on 70.
        controller.setMinMax(70, 30)
        assertTrue(controller.brightnessFor(500f) == 70)
    }
}
