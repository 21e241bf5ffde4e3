package com.qualario.Dashie.halite

import com.qualario.Dashie.halite.VoiceLicenseManager.LicenseStatus.Status
import com.qualario.Dashie.halite.license.LicenseServerClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class VoiceLicenseManagerTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private val day = 24L * 60 * 60 * 1000
    private val prefs = HalitePreferences(RuntimeEnvironment.getApplication())
    private val manager = VoiceLicenseManager(RuntimeEnvironment.getApplication(), prefs)

    @Test
    fun trialExpiresAfterThirtyDaysUnlessTheServerExpiryIsLater() {
        prefs.voiceLicenseStatus = VoiceLicenseManager.STATUS_TRIAL
        // Started 29 days ago, the 30-day trial has 1 day left.
        prefs.voiceTrialStart = System.currentTimeMillis() - 29 * day
        assertEquals(Status.TRIAL_ACTIVE, manager.getLicenseStatus().status)
        assertEquals(1, manager.getLicenseStatus().trialDaysRemaining)

        prefs.voiceTrialStart = System.currentTimeMillis() - 31 * day
        // A server-side expiry that is still in the future keeps a 31-day-old trial active.
        prefs.voiceTrialExpiry = System.currentTimeMillis() + 2 * day
        assertEquals(Status.TRIAL_ACTIVE, manager.getLicenseStatus().status)

        // With no server expiry, the 30 local days decide.
        prefs.voiceTrialExpiry = 0L
        assertEquals(Status.TRIAL_EXPIRED, manager.getLicenseStatus().status)
        // Reading an expired status also writes STATUS_EXPIRED back to the preferences.
        assertEquals(VoiceLicenseManager.STATUS_EXPIRED, prefs.voiceLicenseStatus)
        assertFalse(manager.isVoiceAllowed())
        // A trial cannot be started again once it has expired.
        assertFalse(manager.startTrial())
    }

    @Test
    fun activeLicenseNeedsCheckAfterSevenDays() {
        prefs.voiceLicenseStatus = VoiceLicenseManager.STATUS_ACTIVE
        // An active license stays valid for 7 days after its last check: 6 days passes, 8 days
        // does not.
        prefs.voiceLicenseLastCheck = System.currentTimeMillis() - 6 * day
        assertTrue(manager.isVoiceAllowed())
        prefs.voiceLicenseLastCheck = System.currentTimeMillis() - 8 * day
        assertEquals(Status.NEEDS_CHECK, manager.getLicenseStatus().status)
        assertFalse(manager.isVoiceAllowed())
    }

    @Test
    fun keyIsRefusedWhenTheServerCannotBeReached() = runBlocking {
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        LicenseServerClient.serverUrl = "http://127.0.0.1:$closedPort"
        val result = manager.activateLicenseKey("ABC123")
        assertFalse(result.success)
        assertEquals("network_error", result.error)
        // A key with characters outside letters and digits fails with a format error, not a
        // network error.
        assertEquals("invalid_format", manager.activateLicenseKey("AB-12!").error)
        // Failed activations leave the status at NONE.
        assertEquals(Status.NONE, manager.getLicenseStatus().status)
    }
}
