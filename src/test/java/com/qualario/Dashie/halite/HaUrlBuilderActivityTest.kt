package com.qualario.Dashie.halite

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.resources2.ViewIds
import com.qualario.Dashie.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.BindException
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HaUrlBuilderActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = HalitePreferences(app)

    @After
    fun clearSubnet() {
        // The subnet property is process-wide, so it is cleared to keep it from reaching other
        // tests.
        System.clearProperty(HaDiscovery.SUBNET_PROPERTY)
    }

    private fun builder(): HaUrlBuilderActivity =
        Robolectric.buildActivity(HaUrlBuilderActivity::class.java).setup().get()

    private fun text(a: HaUrlBuilderActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Enters [url] in manual mode and saves; returns the activity. */
    private fun saveManual(url: String): HaUrlBuilderActivity {
        // Manual mode is set before the activity is built, since the activity is created with
        // whichever mode is stored.
        prefs.autoBuildUrl = false
        val a = builder()
        a.findViewById<EditText>(ViewIds.urlInput).setText(url)
        a.findViewById<View>(ViewIds.saveButton).performClick()
        return a
    }

    @Test
    fun manualUrlIsNormalisedStoredAndOpensTheDashboard() {
        val a = saveManual(" 192.168.1.20:8123/lovelace/0/ ")

        assertEquals("http://192.168.1.20:8123/lovelace/0", prefs.haUrl)
        assertTrue(prefs.isSetupComplete)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun normalisationKeepsSchemePortAndQuery() {
        saveManual("https://ha.example:8443/kiosk?hide=1")
        assertEquals("https://ha.example:8443/kiosk?hide=1", prefs.haUrl)
        // With no scheme given, http is assumed.
        saveManual("homeassistant.local")
        assertEquals("http://homeassistant.local", prefs.haUrl)
    }

    @Test
    fun emptyOrUnparsableEntryIsRefused() {
        val empty = saveManual("  ")
        assertEquals("Please enter a URL", text(empty, ViewIds.statusText))
        // A port that is not a number makes the URL unparsable.
        val bad = saveManual("ha.local:port")
        assertEquals("Invalid URL format", text(bad, ViewIds.statusText))

        // Neither refused entry changed the stored URL or finished setup.
        assertEquals(HalitePreferences.DEFAULT_HA_URL, prefs.haUrl)
        assertFalse(prefs.isSetupComplete)
        assertFalse(bad.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun autoBuildRowJoinsBaseUrlAndDashboardName() {
        prefs.autoBuildUrl = false
        prefs.haUrl = "http://10.0.0.5:8123/old-view"
        val a = builder()
        a.findViewById<View>(ViewIds.autoBuildUrlRow).performClick()
        // Turning the builder on splits the current URL into its two fields
        assertEquals("http://10.0.0.5:8123", text(a, ViewIds.baseUrlInput))
        assertEquals("old-view", text(a, ViewIds.dashboardNameInput))

        // The base's trailing slash and the name's leading slash join as a single slash.
        a.findViewById<EditText>(ViewIds.baseUrlInput).setText("http://ha.local:8123/")
        a.findViewById<EditText>(ViewIds.dashboardNameInput).setText("/wall-panel")
        assertEquals("http://ha.local:8123/wall-panel", text(a, ViewIds.builtUrlText))

        a.findViewById<View>(ViewIds.saveButton).performClick()
        assertTrue(prefs.autoBuildUrl)
        assertEquals("http://ha.local:8123/wall-panel", prefs.haUrl)
    }

    @Test
    fun cancelReturnsWithoutSaving() {
        val a = builder()
        a.findViewById<View>(ViewIds.cancelButton).performClick()

        assertTrue(a.isFinishing)
        assertEquals(HalitePreferences.DEFAULT_HA_URL, prefs.haUrl)
    }

    @Test
    fun autodetectionFindsHomeAssistantOnThisMachine() {
        // Limits the scan to 127.0.0.x so it reaches this machine.
        System.setProperty(HaDiscovery.SUBNET_PROPERTY, "127.0.0")
        // A bare listener on the HA port is enough for the scan to report a hit.
        val server = try {
            ServerSocket(HaDiscovery.HA_PORT, 50, InetAddress.getByName("127.0.0.1"))
        } catch (e: BindException) {
            null // another process on this machine already answers on 8123
        }
        try {
            prefs.autoBuildUrl = false
            val a = builder()
            val message = a.findViewById<TextView>(ViewIds.detectedUrlMessage)
            // Gives the scan up to 10 s. idleFor runs the looper's posted updates while the scan
            // proceeds on its own threads.
            val deadline = System.currentTimeMillis() + 10_000
            while (message.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
            }

            assertEquals("Detected Home Assistant at http://127.0.0.1:8123", message.text.toString())
            assertEquals("http://127.0.0.1:8123", text(a, ViewIds.urlInput))
        } finally {
            // The port is closed even when an assert fails, so later tests can bind it.
            server?.close()
        }
    }
}
