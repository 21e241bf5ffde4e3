package com.qualario.Dashie.halite

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import android.util.Log
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Finds Home Assistant on the local network: a scan of port 8123 across this device's subnet and
 * an mDNS search for `_home-assistant._tcp`, run in parallel.
 *
 * The subnet is the one of this device's Wi-Fi address; the setting [SUBNET_PROPERTY] (a system
 * property holding the first three parts, e.g. "127.0.0") points the scan elsewhere.
 */
class HaDiscovery(private val context: Context) {

    companion object {
        private const val TAG = "HaDiscovery"
        const val HA_PORT = 8123
        const val SERVICE_TYPE = "_home-assistant._tcp"
        const val SUBNET_PROPERTY = "dashie.discovery.subnet"
        /**
         * Unreachable hosts cost up to 300 ms each. 254 hosts over 32 threads is about 8 rounds,
         * roughly 2.4 s at worst.
         */
        private const val CONNECT_TIMEOUT_MS = 300

        @JvmStatic
        fun runSubnetScan(discovery: HaDiscovery, found: CopyOnWriteArrayList<DiscoveredInstance>, callback: DiscoveryCallback, timeoutMs: Long, latch: CountDownLatch) {
            try {
                discovery.scanSubnet(found, callback, timeoutMs)
            } catch (e: Exception) {
                callback.onError("Subnet scan failed: ${e.message}")
            } finally {
                // Counted down even when the scan throws; otherwise discoverInstances would wait
                // out the whole timeout.
                latch.countDown()
            }
        }

        @JvmStatic
        fun runServiceScan(discovery: HaDiscovery, found: CopyOnWriteArrayList<DiscoveredInstance>, callback: DiscoveryCallback, timeoutMs: Long, latch: CountDownLatch) {
            try {
                discovery.scanServices(found, callback, timeoutMs)
            } catch (e: Exception) {
                callback.onError("mDNS search failed: ${e.message}")
            } finally {
                latch.countDown()
            }
        }
    }

    interface DiscoveryCallback {
        fun onInstanceFound(instance: DiscoveredInstance)
        fun onDiscoveryComplete(instances: List<DiscoveredInstance>)
        fun onError(message: String)
        fun onProgress(scanned: Int, total: Int)
    }

    data class DiscoveredInstance(val url: String)

    /** Runs both searches, blocking up to [timeoutMs]; each instance is reported once. */
    fun discoverInstances(callback: DiscoveryCallback, timeoutMs: Long) {
        val found = CopyOnWriteArrayList<DiscoveredInstance>()
        val latch = CountDownLatch(2)
        Thread(DiscoveryRunnable(this, found, callback, timeoutMs, latch, 0)).start()
        Thread(DiscoveryRunnable(this, found, callback, timeoutMs, latch, 1)).start()
        try {
            // The wait ends when both searches finish or at the timeout. A search still running
            // can report instances after onDiscoveryComplete, which receives a snapshot.
            latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            // The interrupt flag is restored, and completion is still reported.
            Thread.currentThread().interrupt()
        }
        Log.i(TAG, "Discovery complete: ${found.size} found")
        callback.onDiscoveryComplete(found.toList())
    }

    private fun report(found: CopyOnWriteArrayList<DiscoveredInstance>, callback: DiscoveryCallback, url: String) {
        val instance = DiscoveredInstance(url)
        // Equality is by URL only. The same URL from both searches is reported once; the same host
        // with a different port is reported as a separate instance.
        if (found.addIfAbsent(instance)) {
            Log.i(TAG, "Found Home Assistant at $url")
            callback.onInstanceFound(instance)
        }
    }

    private fun subnetPrefix(): String? {
        // The property overrides the Wi-Fi address and is used as given.
        System.getProperty(SUBNET_PROPERTY)?.let { return it }
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        @Suppress("DEPRECATION")
        val ip = wifi?.connectionInfo?.ipAddress ?: 0
        // 0 means no Wi-Fi address is known.
        if (ip == 0) return null
        // The address int holds the first part in its lowest byte, so the bytes are read low to
        // high.
        return "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}"
    }

    private fun scanSubnet(found: CopyOnWriteArrayList<DiscoveredInstance>, callback: DiscoveryCallback, timeoutMs: Long) {
        val prefix = subnetPrefix()
        if (prefix == null) {
            callback.onError("No Wi-Fi address to scan from")
            return
        }
        Log.i(TAG, "Scanning $prefix.1-254 port $HA_PORT")
        // Hosts .0 and .255 are skipped.
        val total = 254
        val scanned = AtomicInteger()
        val deadline = System.currentTimeMillis() + timeoutMs
        val pool = Executors.newFixedThreadPool(32)
        for (host in 1..total) {
            pool.execute {
                val address = "$prefix.$host"
                // Past the deadline, tasks skip the connect and only count, so the pool drains
                // quickly.
                if (System.currentTimeMillis() < deadline && isPortOpen(address)) {
                    report(found, callback, "http://$address:$HA_PORT")
                }
                // Every host is counted, probed or not, so progress reaches 254. It is called from
                // pool threads.
                callback.onProgress(scanned.incrementAndGet(), total)
            }
        }
        pool.shutdown()
        try {
            pool.awaitTermination(timeoutMs, TimeUnit.MILLISECONDS)
        } finally {
            // Interrupts tasks still running after the wait, including when the wait itself is
            // interrupted.
            pool.shutdownNow()
        }
    }

    private fun isPortOpen(address: String): Boolean = try {
        // The socket is closed whether or not the connect succeeds. A timeout is an IOException
        // and yields false.
        Socket().use { it.connect(InetSocketAddress(address, HA_PORT), CONNECT_TIMEOUT_MS) }
        true
    } catch (e: IOException) {
        false
    }

    private fun scanServices(found: CopyOnWriteArrayList<DiscoveredInstance>, callback: DiscoveryCallback, timeoutMs: Long) {
        val nsd = context.getSystemService(Context.NSD_SERVICE) as? NsdManager
        if (nsd == null) {
            callback.onError("mDNS not available")
            return
        }
        // Counted down only when the search fails to start. Otherwise the search runs for the full
        // timeoutMs.
        val stopped = CountDownLatch(1)
        val listener = object : NsdManager.DiscoveryListener {
            override fun onDiscoveryStarted(serviceType: String) {}
            override fun onDiscoveryStopped(serviceType: String) {}
            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                callback.onError("mDNS search failed: $errorCode")
                stopped.countDown()
            }
            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
            override fun onServiceLost(serviceInfo: NsdServiceInfo) {}
            override fun onServiceFound(serviceInfo: NsdServiceInfo) {
                @Suppress("DEPRECATION")
                nsd.resolveService(serviceInfo, object : NsdManager.ResolveListener {
                    override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) {
                        Log.w(TAG, "Could not resolve ${info.serviceName}: $errorCode")
                    }
                    override fun onServiceResolved(info: NsdServiceInfo) {
                        // A service without a host is dropped. The URL uses the advertised port,
                        // not HA_PORT.
                        @Suppress("DEPRECATION")
                        val host = info.host?.hostAddress ?: return
                        report(found, callback, "http://$host:${info.port}")
                    }
                })
            }
        }
        nsd.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, listener)
        try {
            stopped.await(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        try {
            // Stopping a search that never started throws; this is caught and logged.
            nsd.stopServiceDiscovery(listener)
        } catch (e: Exception) {
            Log.d(TAG, "mDNS search already stopped")
        }
    }
}
