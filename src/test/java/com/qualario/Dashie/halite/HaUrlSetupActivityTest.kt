package com.qualario.Dashie.halite

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.resources2.ViewIds
import com.qualario.Dashie.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HaUrlSetupActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = HalitePreferences(app)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    private fun setupScreen(): HaUrlSetupActivity =
        Robolectric.buildActivity(HaUrlSetupActivity::class.java).setup().get().also { idle() }

    private fun dialogButton(id: Int): Button = ShadowDialog.getLatestDialog().findViewById(id)

    @Test
    fun firstStartOpensTheSetupScreen() {
        // Setup is not complete, so the dashboard sends the user to the setup screen and finishes
        // itself.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(HaUrlSetupActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun setupScreenShowsStatusVersionAndLinks() {
        val a = setupScreen()

        assertEquals("Configure your Home Assistant URL to get started", a.findViewById<TextView>(ViewIds.statusText).text.toString())
        assertEquals("Not configured", a.findViewById<TextView>(ViewIds.textCurrentUrl).text.toString())
        assertEquals("v2.21.2B", a.findViewById<TextView>(ViewIds.textVersion).text.toString())
        a.findViewById<View>(ViewIds.termsOfServiceLink).performClick()
        val link = nextStarted()
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://app.example/terms", link.dataString)
    }

    @Test
    fun exitAsksFirstThenCloses() {
        val a = setupScreen()

        a.findViewById<View>(ViewIds.buttonExitApp).performClick()
        // Declining leaves the screen open, and the exit button asks again.
        dialogButton(ViewIds.buttonNegative).performClick()
        assertFalse(a.isFinishing)
        a.findViewById<View>(ViewIds.buttonExitApp).performClick()
        assertEquals("Exit App", ShadowDialog.getLatestDialog().findViewById<TextView>(ViewIds.dialogTitle).text.toString())
        dialogButton(ViewIds.buttonPositive).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun restartPromptRestartsFromTheLauncher() {
        val a = setupScreen()

        // Hide header asks for a restart
        a.findViewById<View>(ViewIds.settingHideHeader).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Reload page to apply header visibility change.", dialog.findViewById<TextView>(ViewIds.dialogMessage).text.toString())
        // Confirming relaunches the dashboard and closes the setup screen.
        dialogButton(ViewIds.buttonPositive).performClick()

        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun getStartedWithoutUrlOpensTheBuilder() {
        val a = setupScreen()

        a.findViewById<View>(ViewIds.getStartedButton).performClick()

        assertEquals(HaUrlBuilderActivity::class.java.name, nextStarted().component!!.className)
        // Only opening the builder does not mark setup as complete.
        assertFalse(prefs.isSetupComplete)
    }

    @Test
    fun getStartedWithUrlCompletesSetupAndOpensTheDashboard() {
        prefs.haUrl = "http://127.0.0.1:8123/lovelace/0"
        val a = setupScreen()
        assertEquals("Launch Dashboard", a.findViewById<Button>(ViewIds.getStartedButton).text.toString())
        // The current URL is shown without its scheme.
        assertEquals("127.0.0.1:8123/lovelace/0", a.findViewById<TextView>(ViewIds.textCurrentUrl).text.toString())

        a.findViewById<View>(ViewIds.getStartedButton).performClick()

        val started = nextStarted()
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // The exact flag value means a new task with the old one cleared, and no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
        assertTrue(prefs.isSetupComplete)
        assertTrue(a.isFinishing)
    }
}
