package com.qualario.Dashie.halite

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class HaDiscoveryTest {
    /**
     * Callbacks may arrive on another thread, so the list is synchronized.
     */
    private val errors = Collections.synchronizedList(mutableListOf<String>())
    /**
     * This stays null until onDiscoveryComplete runs, so an empty list proves the discovery
     * completed with nothing found.
     */
    private var complete: List<String>? = null

    private val callback = object : HaDiscovery.DiscoveryCallback {
        override fun onInstanceFound(instance: HaDiscovery.DiscoveredInstance) {}
        override fun onDiscoveryComplete(instances: List<HaDiscovery.DiscoveredInstance>) { complete = instances.map { it.url } }
        override fun onError(message: String) { errors += message }
        override fun onProgress(scanned: Int, total: Int) {}
    }

    @Test
    fun withoutAnAddressToScanFromItReportsAnErrorAndCompletesEmpty() {
        // Robolectric's Wi-Fi has no address and no setting points the scan elsewhere
        HaDiscovery(RuntimeEnvironment.getApplication()).discoverInstances(callback, 1_000L)

        // Exactly one error is reported, not one per address.
        assertEquals(listOf("No Wi-Fi address to scan from"), errors.toList())
        assertEquals(emptyList<String>(), complete)
    }
}
