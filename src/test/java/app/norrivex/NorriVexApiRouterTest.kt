package app.norrivex

import android.net.Uri
import android.os.Looper
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.halite.HalitePreferences
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** The API's commands, each through the running service and NorriVexManager's helpers. */
@RunWith(RobolectricTestRunner::class)
class NorriVexApiRouterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = HalitePreferences(app)
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var manager: NorriVexManager

    @Before
    fun startApi() {
        System.setProperty("robolectric.bindRealServices", "true")
        prefs.isSetupComplete = true
        prefs.apiEnabled = true
        prefs.ssdpEnabled = false
        // deviceInfo reports this as both startUrl and currentPage until another page is loaded.
        prefs.haUrl = "http://127.0.0.1:8123/lovelace/0"
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        manager = activity.kioskApiManager!!
        // Drains the work setup posted, so the API is listening before the first request.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun stopApi() {
        // Destroying the activity releases port 2323 for the next test's service.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** GET /?cmd=..., then runs what the command posted to the main thread. */
    private fun api(cmd: String, vararg params: Pair<String, String>): Pair<Int, JSONObject> {
        val query = params.joinToString("") { "&${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
        val conn = URL("http://127.0.0.1:2323/?cmd=$cmd$query").openConnection() as HttpURLConnection
        // Error bodies are parsed as JSON too, so a 400 must still answer with a JSON object.
        val body = (if (conn.responseCode < 400) conn.inputStream else conn.errorStream).bufferedReader().readText()
        shadowOf(Looper.getMainLooper()).idle()
        return conn.responseCode to JSONObject(body)
    }

    @Test
    fun deviceInfoReportsTheAppState() {
        prefs.deviceName = "Hall tablet"
        val (code, info) = api("deviceInfo")
        assertEquals(200, code)
        assertEquals("Hall tablet", info.getString("deviceName"))
        assertEquals("http://127.0.0.1:8123/lovelace/0", info.getString("startUrl"))
        assertEquals("http://127.0.0.1:8123/lovelace/0", info.getString("currentPage"))
        // With no mode stored, the screensaver mode reads "dim".
        assertEquals("dim", info.getString("screensaverMode"))
        assertFalse(info.getBoolean("kioskLocked"))
    }

    @Test
    fun kioskLockAndPin() {
        // A PIN containing a non-digit is refused with 400.
        assertEquals(400, api("setPin", "pin" to "12a4").first)
        api("setPin", "pin" to "1234")
        assertEquals("1234", prefs.lockPin)
        // Locking sets both lockAppExit and lockSettings.
        api("lockKiosk")
        assertTrue(prefs.lockAppExit && prefs.lockSettings)
        // The lock state reaches the sidebar: its settings hide behind the unlock row
        assertEquals(android.view.View.GONE, activity.findViewById<android.view.View>(com.qualario.Dashie.R.id.rootScrollView).visibility)
        assertEquals("pin", prefs.unlockMechanism)
        assertTrue(api("deviceInfo").second.getBoolean("kioskLocked"))
        api("unlockKiosk")
        // Unlocking clears lockSettings.
        assertFalse(prefs.lockSettings)
        api("clearPin")
        assertFalse(api("getPinStatus").second.getBoolean("hasPinSet"))
    }

    @Test
    fun displayLoadsUrlsAndShowsMessages() {
        api("loadUrl", "url" to "http://127.0.0.1:8123/lovelace/cams")
        assertEquals("http://127.0.0.1:8123/lovelace/cams", shadowOf(activity.webView).lastLoadedUrl)
        // currentPage follows the last loaded URL, not the start URL.
        assertEquals("http://127.0.0.1:8123/lovelace/cams", api("deviceInfo").second.getString("currentPage"))
        api("loadStartUrl")
        assertEquals("http://127.0.0.1:8123/lovelace/0", shadowOf(activity.webView).lastLoadedUrl)
        // The message shows as a toast; the duration is sent in milliseconds as a string.
        api("setOverlayMessage", "text" to "Doorbell", "duration" to "5000")
        assertEquals("Doorbell", ShadowToast.getTextOfLatestToast())
        // The "startUrl" key is stored as haUrl and reloads the page.
        api("setStringSetting", "key" to "startUrl", "value" to "http://127.0.0.1:8123/lovelace/1")
        assertEquals("http://127.0.0.1:8123/lovelace/1", prefs.haUrl)
        assertEquals("http://127.0.0.1:8123/lovelace/1", shadowOf(activity.webView).lastLoadedUrl)
        prefs.haUsername = "kiosk"
        // Clearing the cache also empties the stored username.
        api("clearCache")
        assertEquals("", prefs.haUsername)
    }

    @Test
    fun screensaverSettingsAndMainActivityCallbacks() {
        val dimmer = activity.screenController!!.screenDimmer!!
        api("screenOff")
        assertTrue(dimmer.isScreenOff)
        assertFalse(api("deviceInfo").second.getBoolean("isScreenOn"))
        api("screenOn")
        // Five seconds of fake time let the delayed screen changes finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(dimmer.isDimmed || dimmer.isScreenOff)
        api("startScreensaver")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(api("deviceInfo").second.getBoolean("isInScreensaver"))
        api("triggerMotion")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(dimmer.isDimmed)
        var restarts = 0
        // restartApp goes through this callback, which must run exactly once per command.
        manager.onRestartApp = { restarts++ }
        api("restartApp")
        assertEquals(1, restarts)
        // An unknown mode is refused, while a known one is stored lower-cased: "Photos" becomes
        // "photos".
        assertEquals(400, api("setScreensaverMode", "mode" to "aquarium").first)
        api("setScreensaverMode", "mode" to "Photos")
        assertEquals("photos", prefs.screensaverMode)
        api("setPhotoSource", "source" to "ha_media")
        api("setHaMediaFolder", "folder" to "media-source://media_source/local/frames")
        val info = api("deviceInfo").second
        assertEquals("ha_media", info.getString("photoSource"))
        assertEquals("media-source://media_source/local/frames", info.getString("haMediaFolder"))
    }

    @Test
    fun audioAndAppControl() {
        api("setAudioVolume", "level" to "70")
        assertEquals(70, api("deviceInfo").second.getInt("currentVolume"))
        val chime = "http://127.0.0.1:8123/local/chime.mp3"
        // ShadowMediaPlayer only prepares a data source registered beforehand. Here that is 1000
        // ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(chime)), ShadowMediaPlayer.MediaInfo(1000, 0))
        api("playSound", "url" to chime)
        assertTrue(manager.mediaPlayer != null)
        api("stopSound")
        // Stopping releases the player and clears the field.
        assertTrue(manager.mediaPlayer == null)
        // A package that is not installed answers 400.
        assertEquals(400, api("startApplication", "package" to "org.example.absent").first)
        assertEquals(400, api("getCamshot").first)
        // Without WRITE_SECURE_SETTINGS, dark mode is refused; once it is granted, the same call
        // answers 200.
        assertEquals(400, api("setDarkMode", "value" to "true").first)
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SECURE_SETTINGS)
        assertEquals(200, api("setDarkMode", "value" to "true").first)
        assertTrue(api("getDarkMode").second.getBoolean("isDarkMode"))
    }

    @Test
    fun rtspSettings() {
        api("setRtspFps", "fps" to "20")
        api("setRtspResolution", "width" to "1920", "height" to "1080")
        val config = api("getRtspConfig").second
        assertEquals(20, config.getInt("fps"))
        // The resolution set above is reported back as given.
        assertEquals(1920, config.getInt("width"))
        assertFalse(api("getRtspStatus").second.getBoolean("isStreaming"))
        // The config setters start no stream, and starting one in this setup is refused.
        assertEquals(400, api("startRtspStream").first)
    }
}
