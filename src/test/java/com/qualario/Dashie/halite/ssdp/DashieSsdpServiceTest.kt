package com.qualario.Dashie.halite.ssdp

import android.content.Context
import android.net.wifi.WifiManager
import com.qualario.Dashie.halite.HalitePreferences
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
class DashieSsdpServiceTest {
    @Test
    fun answersMSearchWithTheApiLocation() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = HalitePreferences(app)
        prefs.apiEnabled = true
        prefs.deviceName = "Hall tablet"
        // The tablet's Wi-Fi address is this machine's loopback
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"))
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)

        val ssdp = DashieSsdpService(app, prefs)
        ssdp.start()
        // A standard SSDP search: ST ssdp:all asks every service to answer, and a blank CRLF line
        // ends the headers.
        val search = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: ssdp:all\r\n\r\n".toByteArray()
        var reply: String? = null
        // Sent from an ephemeral loopback port, where the unicast reply comes back.
        DatagramSocket(0, InetAddress.getByName("127.0.0.1")).use { socket ->
            socket.soTimeout = 1000
            // The listener binds on its own coroutine, so repeat the search until it answers
            for (attempt in 1..10) {
                // Each attempt waits up to a second. If all ten time out, reply stays null and the
                // first assertion fails.
                socket.send(DatagramPacket(search, search.size, InetAddress.getByName("127.0.0.1"), 1900))
                try {
                    val packet = DatagramPacket(ByteArray(1024), 1024)
                    socket.receive(packet)
                    reply = String(packet.data, 0, packet.length)
                    break
                } catch (e: SocketTimeoutException) {
                }
            }
        }
        // Stopped before the assertions, so the listener on port 1900 is released even when one of
        // them fails.
        ssdp.stop()
        assertTrue(reply, reply!!.startsWith("HTTP/1.1 200 OK"))
        // The location is the Wi-Fi address set above, port 2323, with the deviceInfo command.
        assertTrue(reply, reply!!.contains("LOCATION: http://127.0.0.1:2323/?cmd=deviceInfo\r\n"))
        assertTrue(reply, reply!!.contains("ST: urn:dashie:service:DashieLite:1\r\n"))
        assertTrue(reply, reply!!.contains("USN: uuid:${prefs.deviceUuid}::urn:dashie:service:DashieLite:1\r\n"))
        assertTrue(reply, reply!!.contains("X-DASHIE-NAME: Hall tablet\r\n"))
    }
}
