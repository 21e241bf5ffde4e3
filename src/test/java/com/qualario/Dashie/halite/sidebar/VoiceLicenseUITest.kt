package com.qualario.Dashie.halite.sidebar

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.qualario.Dashie.R
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.VoiceLicenseManager
import com.qualario.Dashie.halite.VoiceLicenseManager.LicenseStatus.Status
import com.qualario.Dashie.halite.license.LicenseServerClient
import licenseserver.LicenseServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VoiceLicenseUITest {
    private val day = 24L * 60 * 60 * 1000
    private lateinit var server: LicenseServerStub
    private lateinit var activity: ComponentActivity
    private lateinit var prefs: HalitePreferences
    private lateinit var manager: VoiceLicenseManager
    private lateinit var ui: VoiceLicenseUI
    private lateinit var switch: Switch
    private var succeeded = false

    @Before
    fun setUp() {
        server = LicenseServerStub(0).start()
        LicenseServerClient.serverUrl = server.url()
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        switch = Switch(activity).apply { id = R.id.switchVoiceCommands }
        val row = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(switch)
            addView(TextView(activity).apply { id = R.id.textSystemDeviceId })
            addView(LinearLayout(activity).apply {
                id = R.id.voiceLicenseContainer
                addView(TextView(activity).apply { id = R.id.textVoiceLicenseStatus })
                addView(TextView(activity).apply { id = R.id.textPurchaseNow })
            })
        }
        activity.setContentView(row)
        prefs = HalitePreferences(activity)
        manager = VoiceLicenseManager(activity, prefs)
        ui = VoiceLicenseUI(activity, prefs, manager)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun <T : View> inDialog(id: Int): T = dialog().findViewById(id)

    private fun showingDialogWith(id: Int) = ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(id) != null } == true

    private fun toggle() = ui.handleVoiceToggle(switch) { succeeded = true }

    @Test
    fun turningVoiceOnWithNothingOnTheServerShowsActivationAndLeavesVoiceOff() {
        toggle()
        waitUntil { showingDialogWith(R.id.buttonPrimary) }
        assertFalse(prefs.voiceEnabled)
        assertFalse(switch.isChecked)
        assertFalse(succeeded)
    }

    @Test
    fun voiceToggleFollowsLicenseStatus() {
        // Active trial: on at once; toggling again turns it off without asking
        prefs.voiceLicenseStatus = VoiceLicenseManager.STATUS_TRIAL
        prefs.voiceTrialStart = System.currentTimeMillis() - day
        toggle()
        assertTrue(prefs.voiceEnabled && switch.isChecked && succeeded)
        toggle()
        assertFalse(prefs.voiceEnabled || switch.isChecked)

        // Expired trial: the server grants no extension, so the expired notice shows
        prefs.voiceTrialStart = System.currentTimeMillis() - 31 * day
        succeeded = false
        toggle()
        waitUntil { showingDialogWith(R.id.trialExpiredNotice) }
        assertEquals(View.VISIBLE, inDialog<View>(R.id.trialExpiredNotice).visibility)
        assertFalse(prefs.voiceEnabled || succeeded)

        // A paid license due for its re-check goes to the activation dialog
        prefs.voiceLicenseStatus = VoiceLicenseManager.STATUS_ACTIVE
        prefs.voiceLicenseLastCheck = System.currentTimeMillis() - 8 * day
        toggle()
        waitUntil { showingDialogWith(R.id.buttonPrimary) }
        assertFalse(prefs.voiceEnabled)
    }

    @Test
    fun startTrialRefusedByServerFallsBackToTheLocalTrial() {
        ui.showVoiceActivationDialog(switch) { succeeded = true }
        inDialog<EditText>(R.id.editEmail).setText("user@example.com")
        inDialog<CheckBox>(R.id.checkboxOptIn).isChecked = true
        inDialog<Button>(R.id.buttonPrimary).performClick()
        waitUntil { succeeded }
        assertTrue(prefs.voiceEnabled && switch.isChecked)
        assertEquals(Status.TRIAL_ACTIVE, manager.getLicenseStatus().status)
        assertEquals(30, manager.getTrialDaysRemaining())
    }

    @Test
    fun licenseKeyIsCheckedByTheServerAndRefused() {
        ui.showLicenseKeyInputDialog()
        assertEquals(manager.getShortDeviceId(), inDialog<TextView>(R.id.textDeviceId).text.toString())
        val status = inDialog<TextView>(R.id.textStatus)
        val activate = inDialog<Button>(R.id.buttonActivate)

        inDialog<EditText>(R.id.inputLicenseKey).setText("ABC")
        activate.performClick()
        assertEquals("Please enter a 6-character license key", status.text.toString())

        inDialog<EditText>(R.id.inputLicenseKey).setText("abc123")
        activate.performClick()
        waitUntil { activate.isEnabled }
        assertEquals("License key ABC123 is not valid for device ${manager.getShortDeviceId()}", status.text.toString())
        assertEquals(View.VISIBLE, status.visibility)
        assertFalse(prefs.voiceEnabled)
        assertEquals(Status.NONE, manager.getLicenseStatus().status)
    }

    @Test
    fun purchaseDialogShowsQrOpensBrowserAndChecksAgain() {
        ui.showPurchaseDialog()
        assertNotNull(inDialog<ImageView>(R.id.imageQrCode).drawable)
        assertEquals(manager.getShortDeviceId(), inDialog<TextView>(R.id.textDeviceId).text.toString())

        inDialog<Button>(R.id.buttonOpenBrowser).performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://licensing.example/voice-license?device=${manager.getShortDeviceId()}", browser.dataString)

        val check = inDialog<Button>(R.id.buttonReloadApp)
        check.performClick()
        assertFalse(check.isEnabled)
        waitUntil { check.isEnabled }
        assertEquals("No license found. Please complete purchase first.", ShadowToast.getTextOfLatestToast())
        assertFalse(prefs.voiceEnabled)

        val purchase = dialog()
        inDialog<TextView>(R.id.textEnterKeyManually).performClick()
        assertFalse(purchase.isShowing)
        assertTrue(showingDialogWith(R.id.inputLicenseKey))
    }

    @Test
    fun statusRowShowsTrialAndDisablesVoiceOnceExpired() {
        val status = activity.findViewById<TextView>(R.id.textVoiceLicenseStatus)
        val purchaseNow = activity.findViewById<TextView>(R.id.textPurchaseNow)
        prefs.voiceLicenseStatus = VoiceLicenseManager.STATUS_TRIAL
        prefs.voiceTrialStart = System.currentTimeMillis() - 10 * day
        ui.updateVoiceLicenseDisplay(true)
        assertEquals("Trial: 20 days remaining", status.text.toString())
        assertEquals(View.VISIBLE, purchaseNow.visibility)
        purchaseNow.performClick()
        assertTrue(showingDialogWith(R.id.imageQrCode))
        dialog().dismiss()

        prefs.voiceEnabled = true
        switch.isChecked = true
        prefs.voiceTrialStart = System.currentTimeMillis() - 31 * day
        ui.updateVoiceLicenseDisplay(true)
        assertEquals("Trial expired", status.text.toString())
        assertEquals(View.GONE, purchaseNow.visibility)
        assertFalse(prefs.voiceEnabled || switch.isChecked)

        ui.updateVoiceLicenseDisplay(false)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.voiceLicenseContainer).visibility)
    }

    @Test
    fun holdingTheDeviceIdOpensDebugDialogThatClearsTheTrial() {
        prefs.voiceLicenseStatus = VoiceLicenseManager.STATUS_TRIAL
        prefs.voiceTrialStart = System.currentTimeMillis() - day
        prefs.voiceEnabled = true
        ui.setupDeviceIdDisplay()
        val deviceId = activity.findViewById<TextView>(R.id.textSystemDeviceId)
        assertEquals(manager.getShortDeviceId(), deviceId.text.toString())

        deviceId.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertTrue(inDialog<TextView>(R.id.dialogMessage).text.contains("License Status: trial"))

        inDialog<Button>(R.id.buttonNeutral).performClick()
        val confirm = dialog() as android.app.AlertDialog
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0L, prefs.voiceTrialStart)
        assertFalse(prefs.voiceEnabled)
        assertEquals("Trial/license data cleared", ShadowToast.getTextOfLatestToast())
        assertTrue(inDialog<TextView>(R.id.dialogMessage).text.contains("License Status: none"))
    }
}
