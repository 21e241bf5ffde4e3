package com.qualario.Dashie.wifi

import android.app.AlertDialog
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.resources2.DrawableRes
import app.resources2.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowScanResult
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WifiSetupActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wifiManager = app.getSystemService(WifiManager::class.java)

    /**
     * Each result gets its own BSSID from its index, which stays well formed for up to ten
     * results, at 2412 MHz.
     */
    private fun scan(vararg results: Triple<String, String, Int>) = shadowOf(wifiManager).setScanResults(
        results.mapIndexed { i, (ssid, caps, level) -> ShadowScanResult.newInstance(ssid, "00:11:22:33:44:0$i", caps, level, 2412) })

    /** Opens the screen with the intent the JS bridge's openWifiSetup sends. */
    private fun open(): WifiSetupActivity {
        val intent = Intent(app, WifiSetupActivity::class.java)
        // Fails unless the manifest declares the activity.
        assertNotNull(app.packageManager.resolveActivity(intent, 0))
        val activity = Robolectric.buildActivity(WifiSetupActivity::class.java, intent).setup().get()
        // Runs the posted work so the first scan results are shown.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Populates the rows so getChildAt returns laid-out views.
     */
    private fun WifiSetupActivity.list() = findViewById<ListView>(ViewIds.networkList).also { shadowOf(it).populateItems() }

    @Test
    fun listsScannedNetworksWithSignalAndSecurity() {
        // The two results named Home collapse into one, and the one with an empty SSID is dropped,
        // leaving two rows. Home at -45 dBm comes before Cafe at -80 and carries the full-signal
        // icon. A network with only [ESS] reads Open.
        scan(Triple("Cafe", "[ESS]", -80), Triple("Home", "[WPA2-PSK-CCMP][ESS]", -45),
             Triple("Home", "[WPA2-PSK-CCMP][ESS]", -90), Triple("", "[ESS]", -40))
        val list = open().list()
        assertEquals(2, list.adapter.count)
        val row = list.getChildAt(0)
        assertEquals("Home", row.findViewById<TextView>(ViewIds.networkName).text.toString())
        assertEquals("Secured", row.findViewById<TextView>(ViewIds.networkStatus).text.toString())
        val icon = row.findViewById<ImageView>(ViewIds.signalIcon).drawable
        assertEquals(DrawableRes.ic_wifi_signal_4, shadowOf(icon).createdFromResId)
        assertEquals("Open", list.getChildAt(1).findViewById<TextView>(ViewIds.networkStatus).text.toString())

        // A later scan's results replace the list
        scan(Triple("Garage", "[ESS]", -60))
        // The scan-results broadcast is delivered when the looper runs.
        wifiManager.startScan()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Garage", (list.adapter.getItem(0) as android.net.wifi.ScanResult).SSID)
        assertEquals(1, list.adapter.count)
    }

    @Test
    fun joinsSecuredNetworkWithItsPasswordAndShowsTheState() {
        scan(Triple("Home", "[WPA2-PSK-CCMP][ESS]", -45))
        val activity = open()
        activity.list().performItemClick(null, 0, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Home", dialog.findViewById<TextView>(ViewIds.networkNameText).text.toString())

        // An empty password is refused and the dialog stays
        dialog.findViewById<TextView>(ViewIds.connectButton).performClick()
        assertTrue(dialog.isShowing)
        assertTrue(wifiManager.configuredNetworks.isEmpty())

        dialog.findViewById<EditText>(ViewIds.passwordInput).setText("secret1")
        dialog.findViewById<TextView>(ViewIds.connectButton).performClick()
        assertFalse(dialog.isShowing)
        val config = wifiManager.configuredNetworks.single()
        // WifiConfiguration takes a text SSID and key wrapped in double quotes.
        assertEquals("\"Home\"", config.SSID)
        assertEquals("\"secret1\"", config.preSharedKey)
        val status = activity.findViewById<TextView>(ViewIds.statusText)
        assertEquals("Connecting to Home…", status.text.toString())
        // The connected state shows within one second of emulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Connected to Home", status.text.toString())
    }

    @Test
    fun goesBackToTheDashboardOnceConnected() {
        scan(Triple("Cafe", "[ESS]", -60))
        val activity = open()
        activity.list().performItemClick(null, 0, 0)
        // An open network is joined without a password
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        // The screen is still open a second after connecting, but finished by three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusedNetworkShowsFailureAndStays() {
        scan(Triple("Cafe", "[ESS]", -60))
        shadowOf(wifiManager).setAddNetworkFailure()
        val activity = open()
        activity.list().performItemClick(null, 0, 0)
        // Twenty emulated seconds let any pending timeout run. The failure then shows and the
        // screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals("Could not connect to Cafe", activity.findViewById<TextView>(ViewIds.statusText).text.toString())
        assertFalse(activity.isFinishing)
    }
}
