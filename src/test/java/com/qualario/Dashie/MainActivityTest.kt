package com.qualario.Dashie

import org.robolectric.RuntimeEnvironment
import com.qualario.Dashie.halite.HalitePreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherLoadsTheConfiguredUrl() {
        val prefs = HalitePreferences(RuntimeEnvironment.getApplication())
        prefs.haUrl = "http://127.0.0.1:8123/lovelace/0"
        prefs.isSetupComplete = true
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("http://127.0.0.1:8123/lovelace/0", shadowOf(activity.webView).lastLoadedUrl)
    }
}
