package com.qualario.Dashie.halite

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import app.resources2.ViewIds
import com.qualario.Dashie.halite.sidebar.SettingsCallbacks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsSidebarTest {
    private val prefs = HalitePreferences(RuntimeEnvironment.getApplication())
    private val calls = mutableListOf<String>()

    /** Records what the rows report; camera permission is missing until asked for. */
    private val recorder = object : SettingsCallbacks {
        override fun onKeepScreenOnChanged(enabled: Boolean) { calls += "keepScreenOn=$enabled" }
        override fun onStartOnBootChanged(enabled: Boolean) { calls += "startOnBoot=$enabled" }
        override fun onApiEnabledChanged(enabled: Boolean) { calls += "api=$enabled" }
        override fun onMicMutedChanged(muted: Boolean) { calls += "micMuted=$muted" }
        override fun onRestartRequired(message: String) { calls += "restart" }
        override fun onHideSidebarChanged(enabled: Boolean) { calls += "hideSidebar=$enabled" }
        override fun onSampleCollectionChanged(enabled: Boolean) { calls += "samples=$enabled" }
        override fun onScreensaverSettingsChanged(timeout: Int, mode: String) { calls += "screensaver=$timeout,$mode" }
        override fun onMotionWakeModeChanged(mode: String) { calls += "motionWake=$mode" }
        override fun onShowResponsesChanged(enabled: Boolean) { calls += "show=$enabled" }
        override fun onReadResponsesAloudChanged(enabled: Boolean) { calls += "read=$enabled" }
        // onResult is never invoked, so the rows behave as if permission was never granted.
        override fun requestCameraPermission(onResult: (Boolean) -> Unit) { calls += "askCamera" }
    }

    private fun sidebar(): HaUrlSetupActivity {
        val a = Robolectric.buildActivity(HaUrlSetupActivity::class.java).setup().get()
        SidebarSettingsHelper(a, prefs).setupAllSettings(recorder)
        return a
    }

    private fun click(a: HaUrlSetupActivity, id: Int) {
        a.findViewById<View>(id).performClick()
        // Row updates may be posted, so the looper is drained before assertions run.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    private fun option(groupId: Int, label: String): RadioButton {
        val group = dialogView(groupId) as RadioGroup
        // Matches options by their visible label. first() throws if no option has that label.
        return (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == label }
    }

    @Test
    fun switchRowsStoreTheirSettingAndReportIt() {
        val a = sidebar()
        click(a, ViewIds.settingKeepScreenOn)
        click(a, ViewIds.settingStartOnBoot)
        click(a, ViewIds.settingApiEnabled)
        click(a, ViewIds.settingHideSidebar)
        click(a, ViewIds.buttonMicMute)

        // Each click flips the stored value, so keep-screen-on and hide-sidebar must start on, and
        // the other three off.
        assertFalse(prefs.keepScreenOn)
        assertTrue(prefs.startOnBoot)
        assertTrue(prefs.apiEnabled)
        assertFalse(prefs.hideSidebar)
        assertTrue(prefs.micMuted)
        // The hide-sidebar row also reports that a restart is needed, so "restart" comes straight
        // after it in the list.
        assertEquals(listOf("keepScreenOn=false", "startOnBoot=true", "api=true", "hideSidebar=false", "restart", "micMuted=true"), calls)
        // The API password row appears only once the API is enabled.
        assertEquals(View.VISIBLE, a.findViewById<View>(ViewIds.settingApiPassword).visibility)
    }

    @Test
    fun apiPasswordDialogStoresThePassword() {
        val a = sidebar()
        click(a, ViewIds.settingApiPassword)
        (dialogView(ViewIds.dialogInput) as EditText).setText(" s3cret ")
        dialogView(ViewIds.buttonPositive).performClick()

        assertEquals("s3cret", prefs.apiPassword)
        // The row shows a mask, never the password itself.
        assertEquals("••••••", a.findViewById<TextView>(ViewIds.textApiPassword).text.toString())
    }

    @Test
    fun sampleCollectionNeedsConsentToTurnOnButNotToTurnOff() {
        val a = sidebar()
        click(a, ViewIds.settingSampleCollection)
        // Turning collection on goes through a consent dialog; accepting it stores both the
        // enabled flag and the consent flag.
        dialogView(ViewIds.buttonPositive).performClick()
        assertTrue(prefs.sampleCollectionEnabled && prefs.sampleCollectionConsent)
        assertTrue(a.findViewById<Switch>(ViewIds.switchSampleCollection).isChecked)

        // Turning collection off needs no dialog.
        click(a, ViewIds.settingSampleCollection)
        assertFalse(prefs.sampleCollectionEnabled)
        assertEquals(listOf("samples=true", "samples=false"), calls)
    }

    @Test
    fun screensaverPickerStoresPresetOrCustomTimeoutAndMode() {
        val a = sidebar()
        click(a, ViewIds.settingScreensaverTimeout)
        option(ViewIds.radioGroupTimeout, "5 min").isChecked = true
        option(ViewIds.radioGroupMode, "Black").isChecked = true
        dialogView(ViewIds.buttonSave).performClick()
        // 5 min × 60 = 300 s.
        assertEquals(300, prefs.screensaverTimeout)
        assertEquals("black", prefs.screensaverMode)
        assertEquals("5 min · Black", a.findViewById<TextView>(ViewIds.textScreensaverTimeout).text.toString())

        click(a, ViewIds.settingScreensaverTimeout)
        option(ViewIds.radioGroupTimeout, "Custom").isChecked = true
        assertEquals(View.VISIBLE, dialogView(ViewIds.customInputContainer).visibility)
        (dialogView(ViewIds.editCustomTimeout) as EditText).setText("7")
        dialogView(ViewIds.buttonSave).performClick()

        // A custom value is entered in minutes: 7 × 60 = 420 s. The mode kept from the first save
        // stays "black".
        assertEquals(420, prefs.screensaverTimeout)
        assertEquals(listOf("screensaver=300,black", "screensaver=420,black"), calls)
    }

    @Test
    fun cameraMotionWakeWithoutPermissionWarnsAndAsksForIt() {
        val a = sidebar()
        click(a, ViewIds.settingMotionWake)
        option(ViewIds.radioGroupMotionWake, "Camera").isChecked = true
        // Choosing Camera stores the mode at once and shows a warning icon, because camera
        // permission is missing.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("camera", prefs.motionWakeMode)
        assertEquals(View.VISIBLE, a.findViewById<View>(ViewIds.iconMotionWakeWarning).visibility)
        // Confirming the warning asks for camera permission.
        dialogView(ViewIds.buttonPositive).performClick()
        assertEquals(listOf("motionWake=camera", "askCamera"), calls)
    }

    @Test
    fun responseHandlingStoresTheModeAndReportsWhatItMeans() {
        val a = sidebar()
        click(a, ViewIds.settingResponseHandling)
        (dialogView(ViewIds.radioDisplayOnly) as RadioButton).isChecked = true
        dialogView(ViewIds.buttonSave).performClick()

        assertEquals(HalitePreferences.RESPONSE_HANDLING_DISPLAY_ONLY, prefs.responseHandling)
        // Display-only means responses are shown but not read aloud, so both callbacks fire.
        assertEquals(listOf("show=true", "read=false"), calls)
        assertEquals("Display only", a.findViewById<TextView>(ViewIds.textResponseHandlingValue).text.toString())
    }

    @Test
    fun brightnessButtonsSetTheSystemBrightnessAndAutoHidesTheSlider() {
        // The setup screen's own callbacks: -/+ step by 10 % and reach BrightnessManager
        val a = Robolectric.buildActivity(HaUrlSetupActivity::class.java).setup().get()
        click(a, ViewIds.buttonBrightnessPlus)
        // One + step from the starting 50 % gives 60 %.
        assertEquals(60, a.findViewById<SeekBar>(ViewIds.seekBarBrightness).progress)
        // System brightness runs from 0 to 255, and 60 % of 255 is 153. The two − steps below give
        // 40 %, which is 102.
        assertEquals(153, Settings.System.getInt(a.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        click(a, ViewIds.buttonBrightnessMinus)
        click(a, ViewIds.buttonBrightnessMinus)
        assertEquals(102, Settings.System.getInt(a.contentResolver, Settings.System.SCREEN_BRIGHTNESS))

        click(a, ViewIds.settingAutoBrightness)
        assertTrue(prefs.autoBrightnessEnabled)
        // Turning on auto brightness swaps the manual slider row for the auto-settings row.
        assertEquals(View.GONE, a.findViewById<View>(ViewIds.brightnessControlsRow).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(ViewIds.brightnessAutoSettingsRow).visibility)
    }

    @Test
    fun darkModeToggleWithoutSecureSettingsExplainsHowToGrantIt() {
        val a = sidebar()
        // Without secure-settings permission the toggle explains how to grant it, and the mode
        // label stays "Light".
        click(a, ViewIds.buttonDarkLightToggle)

        assertEquals("Permission Required", (dialogView(ViewIds.dialogTitle) as TextView).text.toString())
        assertEquals("Light", a.findViewById<TextView>(ViewIds.textDarkLightMode).text.toString())
    }
}
