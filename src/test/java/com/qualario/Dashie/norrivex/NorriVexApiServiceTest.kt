package com.qualario.Dashie.norrivex

import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.halite.HalitePreferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class NorriVexApiServiceTest {
    @Test
    fun wrongPasswordGets401() {
        HalitePreferences(RuntimeEnvironment.getApplication()).apiPassword = "s3cret"
        // create() alone is enough for the server on port 2323 to answer.
        val controller = Robolectric.buildService(NorriVexApiService::class.java).create()
        try {
            val wrong = URL("http://127.0.0.1:2323/?cmd=deviceInfo&password=guess").openConnection() as HttpURLConnection
            assertEquals(401, wrong.responseCode)
            // HttpURLConnection gives a 4xx body only through errorStream; inputStream would
            // throw.
            assertEquals("Invalid password", JSONObject(wrong.errorStream.bufferedReader().readText()).getString("message"))
            val right = URL("http://127.0.0.1:2323/?cmd=deviceInfo&password=s3cret").openConnection() as HttpURLConnection
            assertEquals(200, right.responseCode)
            assertEquals(RuntimeEnvironment.getApplication().packageName, JSONObject(right.inputStream.bufferedReader().readText()).getString("foregroundApp"))
        } finally {
            // Destroyed in finally so port 2323 is free for the next test, which expects nothing
            // listening there.
            controller.destroy()
        }
    }

    @Test
    fun apiAnswersOnlyWhenEnabled() {
        val prefs = HalitePreferences(RuntimeEnvironment.getApplication())
        // Setup is marked complete so MainActivity goes past it. The API is left at its default,
        // and the absence of a started service and the refused connection show it stays off.
        prefs.isSetupComplete = true
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
        assertThrows(ConnectException::class.java) {
            (URL("http://127.0.0.1:2323/?cmd=deviceInfo").openConnection() as HttpURLConnection).responseCode
        }
    }
}
