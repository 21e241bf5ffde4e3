package app.bridge

import android.os.Looper
import android.speech.tts.TextToSpeech
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.halite.HaUrlSetupActivity
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.wifi.WifiSetupActivity
import homeassistant.HomeAssistantStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import wakeword.Detector
import java.util.Locale

/** The page's calls, made on the object the dashboard WebView holds under the page's name. */
@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    /**
     * Property initializers run top to bottom, so these settings are stored before MainActivity is
     * built on the next line.
     */
    private val prefs = HalitePreferences(RuntimeEnvironment.getApplication()).apply {
        haUrl = "http://127.0.0.1:8123/lovelace/0"
        isSetupComplete = true
        betaWelcomeShown = true
    }
    private val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The bridge is looked up by the name the WebView registered it under; the cast fails if
     * another object holds that name.
     */
    private val bridge = shadowOf(activity.webView).getJavascriptInterface("DashieJSBridge") as JsBridge
    private var ha: HomeAssistantStub? = null

    @After
    fun tearDown() {
        ha?.stop()
        // Detector.threshold outlives each test instance, and the voice test sets it to 0.6, so
        // 0.8 is put back for whatever runs next.
        Detector.threshold = 0.8f
    }

    /**
     * Runs the tasks already posted to the main looper without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun urlTokensAndDisplayPrefsAreTheAppSettings() {
        bridge.setConfiguredUrl("http://127.0.0.1:8123/lovelace/1")
        // The reload is posted to the main thread, so lastLoadedUrl only changes after idling.
        idle()
        assertEquals("http://127.0.0.1:8123/lovelace/1", prefs.haUrl)
        assertEquals("http://127.0.0.1:8123/lovelace/1", shadowOf(activity.webView).lastLoadedUrl)

        bridge.setHaTokens("access1", "refresh1", "http://127.0.0.1:8123")
        assertEquals("access1", prefs.haAccessToken)
        assertEquals("refresh1", bridge.getHaRefreshToken())
        assertEquals(true, JSONObject(bridge.getHaTokenInfo()).getBoolean("hasRefreshToken"))
        bridge.clearHaTokens()
        assertFalse(bridge.hasHaToken())

        // The page and the sidebar / kiosk API read one value
        bridge.setHaHideTabs(true)
        bridge.setDeviceName("Hall panel")
        assertTrue(prefs.hideTabs)
        assertEquals("Hall panel", prefs.deviceName)

        bridge.resetSetup()
        idle()
        assertFalse(prefs.isSetupComplete)
        assertEquals(HaUrlSetupActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun haProxyAnswersThePageWithTheStoredToken() {
        // Port 0 lets the OS pick a free port, and port() reads back the one it got.
        val stub = HomeAssistantStub(0).start().also { ha = it }
        stub.accessTokens["tok"] = Long.MAX_VALUE
        bridge.setHaTokens("tok", "", "http://127.0.0.1:${stub.port()}")
        // A GET with no body, so null is passed for the payload.
        bridge.callHAProxy("r1", "http://127.0.0.1:${stub.port()}/api/", "", "GET", null)
        val web = shadowOf(activity.webView)
        // The proxy answers off the main thread and hands the page its reply through a posted
        // script. The loop polls for up to 5 s, idling so that script runs.
        val deadline = System.currentTimeMillis() + 5000
        while (web.lastEvaluatedJavascript?.contains("onHAProxyResponse") != true && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        val js = web.lastEvaluatedJavascript
        // The request id "r1" comes back as the first argument, with the stub's status inside the
        // JSON.
        assertTrue(js, js.contains("onHAProxyResponse(\"r1\", {\"status\":200"))
        assertTrue(js, js.contains("API running."))
    }

    @Test
    fun deviceControlsAndScreens() {
        bridge.setVolume(6)
        bridge.setBrightness(7)
        idle()
        assertEquals(6, bridge.getVolume())
        assertEquals(7, bridge.getBrightness())
        bridge.mute()
        idle()
        assertTrue(bridge.isMuted())
        // Unmuting twice leaves the sound on
        bridge.unmute()
        bridge.unmute()
        idle()
        assertFalse(bridge.isMuted())

        // Compared with isTablet() instead of a fixed value, because the screen Robolectric
        // reports decides it.
        assertEquals(bridge.isTablet(), JSONObject(bridge.getDeviceInfo()).getBoolean("isTablet"))
        bridge.openWifiSetup()
        assertEquals(WifiSetupActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        bridge.openLocationSettings()
        idle()
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun voiceCallsReachTheVoiceCoordinator() {
        // The speech engine's service comes up (Robolectric binds none)
        val engine = activity.voiceCoordinator!!.tts.textToSpeech
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        shadowOf(engine).onInitListener.onInit(TextToSpeech.SUCCESS)
        bridge.setStreamingSTT(false)
        // This also writes Detector.threshold, which tearDown resets.
        bridge.setWakeWordThreshold(0.6f)
        bridge.setLiveSampleCollectionEnabled(true)
        bridge.enableDiagnosticToasts()
        bridge.speakWithParams("hello", 1.2f, 0.9f)
        idle()
        assertFalse(bridge.isStreamingSTT())
        assertEquals(0.6f, bridge.getWakeWordThreshold(), 0f)
        assertEquals(0.6f, Detector.threshold, 0f)
        assertTrue(bridge.isLiveSampleCollectionEnabled())
        assertTrue(bridge.isDiagnosticToastsEnabled())
        assertEquals("hello", shadowOf(engine).lastSpokenText)
    }
}
