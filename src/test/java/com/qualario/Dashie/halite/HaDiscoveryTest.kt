package com.qualario.Dashie.halite

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.BindException
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class HaDiscoveryTest {
    private val found = Collections.synchronizedList(mutableListOf<String>())
    private val errors = Collections.synchronizedList(mutableListOf<String>())
    private var progress = 0 to 0
    private var complete: List<String>? = null

    private val callback = object : HaDiscovery.DiscoveryCallback {
        override fun onInstanceFound(instance: HaDiscovery.DiscoveredInstance) { found += instance.url }
        override fun onDiscoveryComplete(instances: List<HaDiscovery.DiscoveredInstance>) { complete = instances.map { it.url } }
        override fun onError(message: String) { errors += message }
        @Synchronized override fun onProgress(scanned: Int, total: Int) {
            if (scanned > progress.first) progress = scanned to total
        }
    }

    @After
    fun clearSubnet() {
        System.clearProperty(HaDiscovery.SUBNET_PROPERTY)
    }

    @Test
    fun subnetScanReportsEachInstanceOnceWithProgressThenCompletes() {
        System.setProperty(HaDiscovery.SUBNET_PROPERTY, "127.0.0")
        val server = try {
            ServerSocket(HaDiscovery.HA_PORT, 50, InetAddress.getByName("127.0.0.1"))
        } catch (e: BindException) {
            null // another process on this machine already answers on 8123
        }
        try {
            HaDiscovery(RuntimeEnvironment.getApplication()).discoverInstances(callback, 3_000L)
        } finally {
            server?.close()
        }

        assertTrue(found.contains("http://127.0.0.1:8123"))
        assertEquals(found.toSet().size, found.size)
        assertEquals(found.toList(), complete)
        assertEquals(254 to 254, progress)
    }

    @Test
    fun withoutAnAddressToScanFromItReportsAnErrorAndCompletesEmpty() {
        // Robolectric's Wi-Fi has no address and no setting points the scan elsewhere
        HaDiscovery(RuntimeEnvironment.getApplication()).discoverInstances(callback, 1_000L)

        assertEquals(listOf("No Wi-Fi address to scan from"), errors.toList())
        assertEquals(emptyList<String>(), complete)
    }
}
