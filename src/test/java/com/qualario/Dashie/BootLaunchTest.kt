package com.qualario.Dashie

import android.content.Intent
import android.os.Looper
import com.qualario.Dashie.halite.HalitePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BootLaunchTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun bootStartsMainActivityWhenStartOnBootIsOn() {
        // The preference is set before the broadcast. The other test leaves it at its default and
        // expects no service to start.
        HalitePreferences(app).startOnBoot = true
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(BootLaunchService::class.java.name, started.component!!.className)

        val service = Robolectric.buildService(BootLaunchService::class.java, started).create().startCommand(0, 1).get()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Six seconds of looper time pass, and by then the service must have stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun bootDoesNothingWhenStartOnBootIsOff() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedService)
    }
}
