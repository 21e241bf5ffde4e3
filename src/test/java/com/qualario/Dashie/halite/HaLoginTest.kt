package com.qualario.Dashie.halite

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import app.resources2.ViewIds
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.R
import homeassistant.HomeAssistantStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HaLoginTest {
    /**
     * Port 0 lets the stub pick a free port, and ha.port() gives the real one. A new stub starts
     * for every test and is stopped in tearDown.
     */
    private val ha = HomeAssistantStub(0).addUser("kiosk", "secret").start()
    private val prefs = HalitePreferences(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        prefs.haUrl = "http://127.0.0.1:${ha.port()}/lovelace/0"
        prefs.isSetupComplete = true
        prefs.useNativeLogin = true
    }

    @After
    fun tearDown() = ha.stop()

    /**
     * This runs at most 200 rounds of 25 ms, about 5 s. On timeout it returns quietly and the
     * asserts that follow fail.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    private fun login(password: String): HaLoginActivity {
        val login = Robolectric.buildActivity(HaLoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.usernameInput).setText("kiosk")
        login.findViewById<EditText>(ViewIds.passwordInput).setText(password)
        login.findViewById<TextView>(ViewIds.buttonPositive).performClick()
        // Waiting stops on success (the activity finishing) or on the refusal message.
        waitFor { login.isFinishing || login.findViewById<TextView>(ViewIds.statusText).text.startsWith("Invalid") }
        return login
    }

    @Test
    fun loginPageOpensNativeLoginAndTokensReachTheDashboard() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val loginPage = "http://127.0.0.1:${ha.port()}/auth/authorize?response_type=code"
        // Reporting the server's authorize page as started is what makes the dashboard hand over
        // to the native login.
        shadowOf(main.webView).webViewClient.onPageStarted(main.webView, loginPage, null)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(HaLoginActivity::class.java.name, started.intent.component!!.className)

        val login = login("secret")
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(prefs.hasHaAccessToken)
        assertEquals("kiosk", prefs.haUsername)

        // Hands the login result back so the dashboard reloads and passes on the token.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(prefs.haUrl, shadowOf(main.webView).lastLoadedUrl)
        assertTrue(shadowOf(main.webView).lastEvaluatedJavascript.contains(prefs.haAccessToken))
    }

    @Test
    fun wrongPasswordIsRefused() {
        val login = login("wrong")
        assertFalse(login.isFinishing)
        assertEquals("Invalid username or password", login.findViewById<TextView>(ViewIds.statusText).text.toString())
        assertFalse(prefs.hasHaAccessToken)
    }

    @Test
    fun refreshGivesANewAccessTokenAndAStaleOneIsRefused() {
        HaliteAuthManager.login("http://127.0.0.1:${ha.port()}", "kiosk", "secret").let {
            prefs.updateHaTokens(it.getString("access_token"), it.getString("refresh_token"), -1)
        }
        val old = prefs.haAccessToken
        var result: HaTokenExtractor.RefreshResult? = null
        HaTokenExtractor.refreshToken(prefs) { result = it }
        waitFor { result != null }
        assertTrue(result!!.success)
        assertTrue(prefs.haAccessToken != old && !prefs.isHaTokenExpired)

        // A refresh token the server never issued must be refused.
        prefs.haRefreshToken = "revoked"
        // Cleared so waitFor waits for the second callback rather than seeing the first result.
        result = null
        HaTokenExtractor.refreshToken(prefs) { result = it }
        waitFor { result != null }
        assertFalse(result!!.success)
    }
}
