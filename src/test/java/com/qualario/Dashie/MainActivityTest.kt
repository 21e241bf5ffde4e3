package com.qualario.Dashie

import android.Manifest
import android.graphics.Insets
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import app.resources2.ViewIds
import com.qualario.Dashie.halite.HalitePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Written before each test launches, so every activity starts as a configured app with its URL
     * set.
     */
    private val prefs = HalitePreferences(RuntimeEnvironment.getApplication()).apply {
        haUrl = "http://127.0.0.1:8123/lovelace/0"
        isSetupComplete = true
        betaWelcomeShown = true
    }

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Starts 4 px from the left edge and moves 296 px right within 60 ms.
     */
    private fun swipeFromLeftEdge(activity: MainActivity) {
        val root = activity.window.decorView
        val t = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 4f, 200f, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300f, 200f, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300f, 200f, 0))
    }

    private fun click(activity: MainActivity, id: Int) {
        // A view in a showing dialog comes first, since buttons such as buttonPositive live in
        // dialogs.
        val dialogView = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(id)
        (dialogView ?: activity.findViewById(id)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launcherLoadsTheConfiguredUrlAndKeepsThePagesTokens() {
        val activity = launch()
        val web = shadowOf(activity.webView)
        assertEquals("http://127.0.0.1:8123/lovelace/0", web.lastLoadedUrl)
        web.webViewClient.onPageFinished(activity.webView, web.lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idle()
        // The callback gets the JSON encoding of the script's string result. That is why the token
        // JSON sits inside escaped quotes.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"{\\\"access_token\\\":\\\"abc\\\",\\\"refresh_token\\\":\\\"r1\\\",\\\"expires_in\\\":1800}\"")
        assertEquals("abc", prefs.haAccessToken)
        assertEquals("r1", prefs.haRefreshToken)
    }

    @Test
    fun edgeSwipeOpensTheSidebarWhoseButtonsReloadAndClearTheCache() {
        val activity = launch()
        val overlay = activity.findViewById<View>(ViewIds.sidebarOverlay)
        assertEquals(View.GONE, overlay.visibility)
        swipeFromLeftEdge(activity)
        assertEquals(View.VISIBLE, overlay.visibility)
        click(activity, ViewIds.buttonReloadPage)
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(1, shadowOf(activity.webView).reloadInvocations)

        swipeFromLeftEdge(activity)
        click(activity, ViewIds.buttonClearCache)
        // The cache is cleared only after the confirm button.
        click(activity, ViewIds.buttonPositive)
        assertTrue(shadowOf(activity.webView).wasClearCacheCalled())
    }

    @Test
    fun sidebarRowsReachTheActivityThroughItsWiredCallbacks() {
        prefs.keepScreenOn = false
        val activity = launch()
        swipeFromLeftEdge(activity)
        click(activity, ViewIds.settingKeepScreenOn)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // Streaming switched on without camera and microphone: both are asked for, nothing starts
        click(activity, ViewIds.settingCameraStreaming)
        click(activity, ViewIds.rowStreamingEnabled)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        assertFalse(activity.kioskApiManager!!.isRtspRunning())
        // The latest dialog is closed before the exit button is clicked.
        ShadowDialog.getLatestDialog().dismiss()
        click(activity, ViewIds.buttonExitApp)
        click(activity, ViewIds.buttonPositive)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sidebarVolumeStepsTheMediaVolume() {
        val activity = launch()
        swipeFromLeftEdge(activity)
        val volume = activity.deviceControls.volumeManager
        volume.setVolume(5)
        // The seek bar is set to match the volume, so the plus button steps both from 5.
        activity.findViewById<SeekBar>(ViewIds.seekBarVolume).progress = 5
        click(activity, ViewIds.buttonVolumePlus)
        assertEquals(6, volume.getLevel())
        assertEquals(6, activity.findViewById<SeekBar>(ViewIds.seekBarVolume).progress)
        click(activity, ViewIds.buttonMuteVolume)
        assertEquals("Muted", activity.findViewById<TextView>(ViewIds.textVolumeLevel).text.toString())
    }

    @Test
    fun lockedSettingsOpenOnlyWithTheRightPin() {
        prefs.lockSettings = true
        prefs.lockPin = "2468"
        prefs.unlockMechanism = HalitePreferences.UNLOCK_MECHANISM_PIN
        val activity = launch()
        swipeFromLeftEdge(activity)
        val settings = activity.findViewById<View>(ViewIds.rootScrollView)
        assertEquals(View.GONE, settings.visibility)
        click(activity, ViewIds.unlockRowStandalone)
        val dialog = ShadowDialog.getLatestDialog()
        // A wrong PIN leaves the settings hidden, and the same dialog then takes the right one.
        dialog.findViewById<android.widget.EditText>(ViewIds.hiddenPinInput).setText("1111")
        click(activity, ViewIds.buttonPositive)
        assertEquals(View.GONE, settings.visibility)
        dialog.findViewById<android.widget.EditText>(ViewIds.hiddenPinInput).setText("2468")
        click(activity, ViewIds.buttonPositive)
        assertEquals(View.VISIBLE, settings.visibility)
    }

    @Test
    fun performanceDialogTogglesTheWifiLockAndSetsTheReloadMinutes() {
        prefs.wifiLockEnabled = false
        val activity = launch()
        swipeFromLeftEdge(activity)
        click(activity, ViewIds.settingPerformance)
        val dialog = ShadowDialog.getLatestDialog()
        click(activity, ViewIds.rowWifiLock)
        assertTrue(prefs.wifiLockEnabled)
        click(activity, ViewIds.rowAutoReload)
        val picker = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // The fourth item (index 3) stands for 5 minutes.
        shadowOf(picker).clickOnItem(3)
        assertEquals(5, prefs.autoReloadStaleMinutes)
        dialog.findViewById<View>(ViewIds.buttonClose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Reload after 5 min · Wi-Fi lock", activity.findViewById<TextView>(ViewIds.textPerformanceStatus).text.toString())
    }

    @Test
    fun telemetryScriptIsInjectedAfterALoadWhenConsented() {
        prefs.dashboardTelemetryEnabled = true
        val activity = launch()
        val web = shadowOf(activity.webView)
        web.webViewClient.onPageFinished(activity.webView, web.lastLoadedUrl)
        // The telemetry script is evaluated within 1100 ms of the page finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue(web.lastEvaluatedJavascript.contains("JSON.stringify"))
        // The payload is JSON-encoded as a string, like the token answer above.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"{\\\"path\\\":\\\"/lovelace/0\\\"}\"")
        assertTrue(activity.telemetryBridge!!.lastPayload!!.contains("lovelace"))
    }

    @Test
    fun fireTabletScrollsTheFocusedInputIntoViewWhenTheKeyboardShows() {
        // The manufacturer is set before launch, since it is read while the activity starts.
        ShadowBuild.setManufacturer("Amazon")
        val activity = launch()
        val ime = WindowInsets.Type.ime()
        activity.window.decorView.dispatchApplyWindowInsets(
            WindowInsets.Builder().setInsets(ime, Insets.of(0, 0, 0, 300)).setVisible(ime, true).build())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(shadowOf(activity.webView).lastEvaluatedJavascript.contains("scrollIntoView"))
    }

    @Test
    fun volumeLevelsAreTenthsOfTheStreamAndClamped() {
        val volume = launch().deviceControls.volumeManager
        val max = volume.audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC)
        volume.setVolume(7)
        assertEquals(7, volume.getLevel())
        // A level is a tenth of the stream's maximum, rounded, and currentVolume is that as a
        // percentage. With max 15 and level 7: round(10.5) = 11, then 11 * 100 / 15 = 73.
        assertEquals(Math.round(max * 0.7f) * 100 / max, volume.currentVolume())
        volume.setVolume(15)
        // Levels are clamped to 0..10, so 15 gives 10 and -3 gives 0.
        assertEquals(10, volume.getLevel())
        volume.setVolume(-3)
        assertEquals(0, volume.getLevel())
    }
}
