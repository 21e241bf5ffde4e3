package com.qualario.Dashie.halite

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import logging.AppLog
import java.net.InetAddress
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Resolves .local hostnames (mDNS/Bonjour) on Android,
 * falling back to NsdManager discovery.
 */
class MdnsResolver(private val context: Context) {

    private val TAG = "MdnsResolver"
    private var nsdManager: NsdManager? = null

    init {
        // Null when NSD is unavailable, and the NSD fallback then returns null.
        nsdManager = context.getSystemService(Context.NSD_SERVICE) as? NsdManager
    }

    companion object {
        /**
         * Check if a URL contains a .local hostname that needs resolution.
         */
        fun isLocalUrl(url: String): Boolean {
            return try {
                // A URL with no host, such as a relative path, is not local, and a malformed URL
                // throws and also gives false.
                val host = URI(url).host ?: return false
                host.endsWith(".local")
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * Resolve a .local hostname to an IP address.
     * Returns the IP or null if resolution fails.
     */
    fun resolveHostname(hostname: String, timeoutMs: Long = 5000): String? {
        if (!hostname.endsWith(".local")) return null

        Log.d(TAG, "Attempting to resolve: $hostname")

        // Try InetAddress first
        try {
            val address = InetAddress.getByName(hostname)
            val hostAddress = address.hostAddress
            // Only an address that differs from the name counts as resolved; otherwise NSD
            // discovery is tried.
            if (hostAddress != null && hostAddress != hostname) {
                Log.d(TAG, "Resolved $hostname to $hostAddress via InetAddress")
                return hostAddress
            }
        } catch (e: Exception) {
            Log.d(TAG, "InetAddress resolution failed: ${e.message}")
        }

        // Try NSD discovery as fallback
        return tryNsdDiscovery(hostname, timeoutMs)
    }

    /**
     * Transform a URL by resolving its .local hostname to an IP.
     * Returns the transformed URL or the original if not a .local URL or resolution fails.
     */
    fun transformUrl(url: String): String {
        // Any failure returns the URL unchanged.
        return try {
            val uri = URI(url)
            val host = uri.host ?: return url

            if (!host.endsWith(".local")) return url

            val ip = resolveHostname(host) ?: return url

            // Replace the hostname (its first occurrence, the authority's) with the IP, an IPv6
            // address in brackets
            val transformed = url.replaceFirst(host, if (ip.contains(':')) "[$ip]" else ip)
            Log.i(TAG, "Transformed URL: $url -> $transformed")
            transformed
        } catch (e: Exception) {
            AppLog.logMessage("Error transforming URL: ", e.message, TAG)
            url
        }
    }

    private fun tryNsdDiscovery(hostname: String, timeoutMs: Long): String? {
        val manager = nsdManager ?: run {
            Log.w(TAG, "NSD Manager not available")
            return null
        }

        // The count is one, so the first resolve or start failure ends the wait.
        val latch = CountDownLatch(1)
        var resolvedIp: String? = null
        var discoveryListener: NsdManager.DiscoveryListener? = null

        // Extract service name from hostname (remove .local suffix)
        val serviceName = hostname.removeSuffix(".local")

        discoveryListener = object : NsdManager.DiscoveryListener {
            override fun onDiscoveryStarted(serviceType: String) {
                Log.d(TAG, "NSD discovery started for $serviceType")
            }

            override fun onServiceFound(info: NsdServiceInfo) {
                Log.d(TAG, "NSD service found: ${info.serviceName}")

                // Accept a service matching our hostname or one whose name starts with "home"
                if (info.serviceName.equals(serviceName, ignoreCase = true) ||
                    info.serviceName.startsWith("home", ignoreCase = true)) {

                    manager.resolveService(info, object : NsdManager.ResolveListener {
                        override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                            Log.w(TAG, "NSD resolve failed: $errorCode")
                        }

                        override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                            // A resolved service without a host gives null yet still ends the
                            // wait.
                            resolvedIp = serviceInfo.host?.hostAddress
                            Log.d(TAG, "NSD resolved ${serviceInfo.serviceName} to $resolvedIp")
                            latch.countDown()
                        }
                    })
                }
            }

            override fun onServiceLost(info: NsdServiceInfo) {
                Log.d(TAG, "NSD service lost: ${info.serviceName}")
            }

            override fun onDiscoveryStopped(serviceType: String) {
                Log.d(TAG, "NSD discovery stopped")
            }

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                Log.w(TAG, "NSD start discovery failed: $errorCode")
                // A failed start releases the wait at once instead of blocking for the full
                // timeout, leaving resolvedIp null.
                latch.countDown()
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
                Log.w(TAG, "NSD stop discovery failed: $errorCode")
            }
        }

        // Start discovery for Home Assistant services (_home-assistant._tcp)
        try {
            manager.discoverServices(HaDiscovery.SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener)

            // Wait for resolution or timeout
            latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            AppLog.logMessage("NSD discovery error: ", e.message, TAG)
        }

        try {
            // Discovery is stopped on every path, whether resolved, timed out or failed, and a
            // stop failure is swallowed so the result is still returned.
            manager.stopServiceDiscovery(discoveryListener)
        } catch (e: Exception) {
            // Ignore
        }

        return resolvedIp
    }
}
