/*
 * Advertises a service on the local network over SSDP multicast and answers matching discovery
 * searches. start() checks a preference gate, takes a Wi-Fi multicast lock, then launches two
 * coroutines on one IO scope: an announcer that multicasts an ssdp:alive NOTIFY at once and then
 * every 30 seconds, and a listener that joins the SSDP group and passes each received packet to
 * handleSearchRequest, which replies by unicast after a random delay. Both loops run only while
 * isRunning is true; stop() clears that flag, then sends ssdp:byebye, cancels the jobs, closes the
 * sockets and releases the lock. Every alive message and reply carries the IPv4 address found by
 * getLocalIpAddress, plus identity values read from HalitePreferences.
 */
package com.qualario.Dashie.halite.ssdp

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import logging.AppLog
import com.qualario.Dashie.halite.HalitePreferences
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * SSDP (Simple Service Discovery Protocol) service for Dashie Lite API
 * 
 * Announces the Dashie Lite API service on the local network using UPnP/SSDP
 * and responds to M-SEARCH discovery requests from other clients.
 */
class DashieSsdpService(
    private val context: Context,
    private val halitePrefs: HalitePreferences
) {
    companion object {
        private const val TAG = "DashieSsdp"
        private const val SSDP_ADDRESS = "239.255.255.250"
        private const val SSDP_PORT = 1900
        private const val DASHIE_ST = "urn:dashie:service:DashieLite:1"
        /**
         * Seconds placed in the CACHE-CONTROL header of both alive NOTIFYs and search replies; at
         * 1800 s it is sixty times the 30 s announce interval.
         */
        private const val CACHE_CONTROL_MAX_AGE = 1800 // 30 minutes
        private const val ANNOUNCE_INTERVAL_MS = 30_000L // 30 seconds
        /**
         * The wait is computed as this value times Math.random(), so it falls between 0 and just
         * under 500 ms.
         */
        private const val SEARCH_RESPONSE_DELAY_MS = 500L // Upper bound of the random response delay
    }

    /**
     * stop() cancels only the two jobs and never this scope, so the scope can still launch the
     * byebye coroutine and be reused by a later start().
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var announceJob: Job? = null
    private var searchListenerJob: Job? = null
    private var multicastLock: WifiManager.MulticastLock? = null
    private var multicastSocket: MulticastSocket? = null
    private var responseSocket: DatagramSocket? = null
    /**
     * Guards start() and stop() against repeated calls, and is the stop signal that both the
     * announcer and listener loops test on every pass.
     */
    private var isRunning = false

    /**
     * Returns a dotted IPv4 string or null. It tries the Wi-Fi connection info first, then the
     * first up, non-loopback interface that has a dotted address; any exception along the way also
     * yields null.
     */
    private fun getLocalIpAddress(): String? {
        try {
            // Try WiFi IP first
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val wifiInfo = wifiManager?.connectionInfo
            // The value is 0 when there is no WifiManager or no connection info, which sends
            // control straight to the interface fallback.
            val ip = wifiInfo?.ipAddress ?: 0
            Log.d(TAG, "WiFi IP int: $ip")
            
            if (ip != 0) {
                // The int holds the first octet in its lowest byte, so the bytes are read low to
                // high: for example 0x0101A8C0 gives 192.168.1.1.
                val ipString = String.format(
                    "%d.%d.%d.%d",
                    ip and 0xff,
                    ip shr 8 and 0xff,
                    ip shr 16 and 0xff,
                    ip shr 24 and 0xff
                )
                Log.d(TAG, "WiFi IP: $ipString")
                if (ipString != "0.0.0.0") {
                    return ipString
                }
            }
            
            // Fallback: try to get IP from network interfaces
            Log.d(TAG, "WiFi IP not found, trying network interfaces...")
            val interfaces = NetworkInterface.getNetworkInterfaces()
            if (interfaces != null) {
                // Interfaces are checked in the order the system returns them, and the first match
                // wins.
                for (networkInterface in interfaces.toList()) {
                    // Skip loopback and down interfaces
                    if (!networkInterface.isUp || networkInterface.isLoopback) continue
                    
                    // Look for IPv4 addresses
                    for (address in networkInterface.inetAddresses.toList()) {
                        // Only textual addresses containing a dot are accepted, which selects
                        // IPv4, since IPv6 text uses colons.
                        if (!address.isLoopbackAddress && address.hostAddress?.contains(".") == true) {
                            Log.d(TAG, "Found IP via interface ${networkInterface.name}: ${address.hostAddress}")
                            return address.hostAddress
                        }
                    }
                }
            }
            
            Log.w(TAG, "No IP address found via any method")
            return null
        } catch (e: Exception) {
            Log.e(TAG, "Error getting local IP", e)
            return null
        }
    }

    /**
     * Start SSDP announcements and listen for M-SEARCH requests
     */
    fun start() {
        if (isRunning) {
            Log.w(TAG, "SSDP service already running")
            return
        }

        // When the API is disabled, start() returns without setting isRunning, so a later stop()
        // does nothing either.
        if (!halitePrefs.apiEnabled) {
            Log.i(TAG, "API not enabled, skipping SSDP")
            return
        }

        // The flag is set before the coroutines launch because both loops test it on entry and
        // would exit at once otherwise.
        isRunning = true
        Log.i(TAG, "Starting SSDP service")

        // Acquire multicast lock for receiving multicast packets
        try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            // The lock is not reference counted, so the single release() in stop() frees it. A
            // failure here is only logged, and the announcer and listener start anyway.
            multicastLock = wifiManager?.createMulticastLock("DashieLiteSsdp")?.apply {
                setReferenceCounted(false)
                acquire()
            }
            Log.i(TAG, "Multicast lock acquired")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to acquire multicast lock", e)
        }

        // Start periodic announcements
        startAnnouncer()

        // Start listening for M-SEARCH requests
        startSearchListener()
    }

    /**
     * Stop SSDP service and send byebye notification
     */
    fun stop() {
        if (!isRunning) return

        Log.i(TAG, "Stopping SSDP service")
        // The flag is cleared first so both loops exit at their next check, and so the listener's
        // catch does not log the error caused by the socket being closed below.
        isRunning = false

        // Send byebye notification
        scope.launch {
            try {
                sendByebye()
            } catch (e: Exception) {
                Log.e(TAG, "Error sending byebye", e)
            }
        }

        // Cancel jobs
        announceJob?.cancel()
        searchListenerJob?.cancel()

        // Close sockets
        try {
            // Closing the socket makes a receive() that is still blocked throw; the listener stays
            // silent about that because isRunning is already false.
            multicastSocket?.leaveGroup(InetAddress.getByName(SSDP_ADDRESS))
            multicastSocket?.close()
        } catch (e: Exception) {
            Log.e(TAG, "Error closing multicast socket", e)
        }
        
        try {
            responseSocket?.close()
        } catch (e: Exception) {
            Log.e(TAG, "Error closing response socket", e)
        }

        // Release lock
        try {
            multicastLock?.release()
            Log.i(TAG, "Multicast lock released")
        } catch (e: Exception) {
            Log.e(TAG, "Error releasing multicast lock", e)
        }

        // The fields are nulled so the next start() builds a new lock and new sockets.
        multicastSocket = null
        responseSocket = null
        multicastLock = null
    }

    private fun startAnnouncer() {
        Log.i(TAG, "Starting announcer coroutine")
        // The first NOTIFY goes out immediately and the next ones after each 30 s delay; because
        // delay is cancellable, the cancel in stop() ends the loop during a wait.
        announceJob = scope.launch {
            Log.i(TAG, "Announcer coroutine started, sending initial NOTIFY")
            // Send initial notify immediately
            sendNotify()
            
            while (isActive && isRunning) {
                delay(ANNOUNCE_INTERVAL_MS)
                Log.i(TAG, "Sending periodic NOTIFY")
                sendNotify()
            }
        }
    }

    private fun startSearchListener() {
        searchListenerJob = scope.launch {
            // Create a socket bound to the SSDP port for receiving both search requests
            // AND multicast NOTIFY messages from other devices
            val bufferSize = 1024
            val buffer = ByteArray(bufferSize)
            
            try {
                // Create multicast socket bound to port 1900 - this will receive all SSDP packets
                multicastSocket = MulticastSocket(SSDP_PORT).apply {
                    reuseAddress = true
                    // The 5000 ms timeout makes receive() return at intervals, so the loop
                    // rechecks isActive and isRunning even when no traffic arrives.
                    soTimeout = 5000
                }
                
                val group = InetAddress.getByName(SSDP_ADDRESS)
                multicastSocket?.joinGroup(group)
                Log.i(TAG, "Joined multicast group $SSDP_ADDRESS:$SSDP_PORT")
                
            } catch (e: Exception) {
                Log.e(TAG, "Error setting up multicast listener", e)
                // When setup fails, only the listener ends; the announcer keeps sending NOTIFYs.
                return@launch
            }

            while (isActive && isRunning) {
                try {
                    // One 1024-byte buffer is reused for every packet, and packet.length bounds
                    // each read; a longer datagram is cut down to the buffer size.
                    val packet = DatagramPacket(buffer, buffer.size)
                    multicastSocket?.receive(packet)

                    val message = String(packet.data, 0, packet.length, Charsets.UTF_8)
                    Log.i(TAG, "Received SSDP packet from ${packet.address}:${packet.port}: ${message.lines().firstOrNull()}")
                    
                    // Handle M-SEARCH requests
                    handleSearchRequest(message, packet.address, packet.port)
                    
                } catch (e: SocketTimeoutException) {
                    // Expected - keep listening (this is normal)
                } catch (e: Exception) {
                    if (isRunning) {
                        Log.e(TAG, "Error receiving SSDP packet", e)
                    }
                }
            }
        }
    }

    /**
     * Returns without replying for anything that is not an M-SEARCH, lacks an ST header, or
     * targets something else. This service's own multicast NOTIFYs also reach the listener, and
     * they are dropped here.
     */
    private suspend fun handleSearchRequest(message: String, senderAddress: InetAddress, senderPort: Int) {
        // Check if it's an M-SEARCH request
        if (!message.startsWith("M-SEARCH")) return

        // Parse ST header
        val stLine = message.lines().find { it.startsWith("ST:", ignoreCase = true) } ?: return
        // For example, "ST: ssdp:all" gives "ssdp:all". The header name is matched without regard
        // to case, but the target value and the "M-SEARCH" prefix are matched exactly.
        val searchTarget = stLine.substringAfter(":", stLine).trim()

        // Accept Dashie ST, or generic searches
        val isDashieSearch = searchTarget == DASHIE_ST ||
                searchTarget == "ssdp:all" ||
                searchTarget == "upnp:rootdevice"

        if (!isDashieSearch) return

        Log.d(TAG, "Received M-SEARCH for ST=$searchTarget from $senderAddress:$senderPort")

        // Random delay of up to SEARCH_RESPONSE_DELAY_MS before responding
        delay((SEARCH_RESPONSE_DELAY_MS * Math.random()).toLong())

        // Send unicast response back to sender
        sendSearchResponse(senderAddress, senderPort)
    }

    /**
     * Nothing is sent when no local IP is found; the next announcer pass tries again.
     */
    private suspend fun sendNotify() {
        Log.i(TAG, "sendNotify() called")
        val ip = getLocalIpAddress()
        if (ip == null) {
            Log.w(TAG, "Cannot send NOTIFY - no local IP address found")
            return
        }
        Log.i(TAG, "Local IP for SSDP: $ip")

        val apiUrl = "http://$ip:2323"
        // Only include HA URL if it's configured (not default placeholder)
        val haUrl = halitePrefs.haUrl.takeIf { it.isNotBlank() && it != HalitePreferences.DEFAULT_HA_URL }

        val httpBuilder = StringBuilder()
        httpBuilder.append("NOTIFY * HTTP/1.1\r\n")
        httpBuilder.append("HOST: $SSDP_ADDRESS:$SSDP_PORT\r\n")
        httpBuilder.append("CACHE-CONTROL: max-age=$CACHE_CONTROL_MAX_AGE\r\n")
        httpBuilder.append("LOCATION: $apiUrl/?cmd=deviceInfo\r\n")
        httpBuilder.append("NT: $DASHIE_ST\r\n")
        httpBuilder.append("NTS: ssdp:alive\r\n")
        httpBuilder.append("SERVER: DashieLite/2.21.2B-halite UPnP/1.1\r\n")
        // The USN is built the same way in byebye and search replies, so receivers can match all
        // three messages to one device.
        httpBuilder.append("USN: uuid:${halitePrefs.deviceUuid}::$DASHIE_ST\r\n")
        httpBuilder.append("X-DASHIE-NAME: ${halitePrefs.deviceName}\r\n")
        httpBuilder.append("X-DASHIE-API: ${apiUrl}/\r\n")
        // Only include HA URL if configured
        if (haUrl != null) {
            httpBuilder.append("X-DASHIE-HA-URL: $haUrl\r\n")
        }
        // The empty line ends the headers; the message has no body.
        httpBuilder.append("\r\n")
        val message = httpBuilder.toString()

        AppLog.logConcat("NOTIFY packet content:\n", message, TAG)
        sendMulticast(message)
        AppLog.logConcat("Sent NOTIFY ssdp:alive from ", ip, TAG)
    }

    /**
     * No IP lookup happens here, since the byebye carries only identity headers, so it is sent
     * even when no address is available.
     */
    private suspend fun sendByebye() {
        val usn = "uuid:${halitePrefs.deviceUuid}::$DASHIE_ST"

        val httpBuilder = StringBuilder()
        httpBuilder.append("NOTIFY * HTTP/1.1\r\n")
        httpBuilder.append("HOST: $SSDP_ADDRESS:$SSDP_PORT\r\n")
        httpBuilder.append("NT: $DASHIE_ST\r\n")
        httpBuilder.append("NTS: ssdp:byebye\r\n")
        httpBuilder.append("USN: $usn\r\n")
        httpBuilder.append("\r\n")
        val message = httpBuilder.toString()

        sendMulticast(message)
        Log.d(TAG, "Sent NOTIFY ssdp:byebye")
    }

    /**
     * The reply is skipped silently when no IP is found. ST is always DASHIE_ST, even when the
     * request searched for ssdp:all or upnp:rootdevice.
     */
    private suspend fun sendSearchResponse(senderAddress: InetAddress, senderPort: Int) {
        val ip = getLocalIpAddress() ?: return
        val apiUrl = "http://$ip:2323"
        // Only include HA URL if it's configured (not default placeholder)
        val haUrl = halitePrefs.haUrl.takeIf { it.isNotBlank() && it != HalitePreferences.DEFAULT_HA_URL }

        val httpBuilder = StringBuilder()
        httpBuilder.append("HTTP/1.1 200 OK\r\n")
        httpBuilder.append("CACHE-CONTROL: max-age=$CACHE_CONTROL_MAX_AGE\r\n")
        httpBuilder.append("LOCATION: $apiUrl/?cmd=deviceInfo\r\n")
        httpBuilder.append("ST: $DASHIE_ST\r\n")
        httpBuilder.append("SERVER: DashieLite/2.21.2B-halite UPnP/1.1\r\n")
        httpBuilder.append("USN: uuid:${halitePrefs.deviceUuid}::$DASHIE_ST\r\n")
        httpBuilder.append("X-DASHIE-NAME: ${halitePrefs.deviceName}\r\n")
        httpBuilder.append("X-DASHIE-API: $apiUrl/\r\n")
        // Only include HA URL if configured
        if (haUrl != null) {
            httpBuilder.append("X-DASHIE-HA-URL: $haUrl\r\n")
        }
        httpBuilder.append("\r\n")
        val response = httpBuilder.toString()

        // Send as unicast UDP response
        withContext(Dispatchers.IO) {
            try {
                // A new socket on an ephemeral port is used for each reply, so the reply comes
                // from a port other than 1900. use closes it even when send throws.
                DatagramSocket().use { socket ->
                    val data = response.toByteArray(Charsets.UTF_8)
                    val packet = DatagramPacket(data, data.size, senderAddress, senderPort)
                    socket.send(packet)
                }
                Log.d(TAG, "Sent search response to $senderAddress:$senderPort")
            } catch (e: Exception) {
                Log.e(TAG, "Error sending search response", e)
            }
        }
    }

    /**
     * Each send uses a new unbound socket that use closes afterwards. Errors are logged rather
     * than thrown, so callers never see a failed send.
     */
    private suspend fun sendMulticast(message: String) {
        withContext(Dispatchers.IO) {
            try {
                Log.i(TAG, "Sending multicast to $SSDP_ADDRESS:$SSDP_PORT")
                DatagramSocket().use { socket ->
                    val data = message.toByteArray(Charsets.UTF_8)
                    val address = InetAddress.getByName(SSDP_ADDRESS)
                    val packet = DatagramPacket(data, data.size, address, SSDP_PORT)
                    socket.send(packet)
                }
                Log.i(TAG, "Multicast sent successfully")
            } catch (e: Exception) {
                Log.e(TAG, "Error sending multicast", e)
            }
        }
    }
}
