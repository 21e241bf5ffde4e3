package com.qualario.Dashie.halite

import android.app.AlertDialog
import android.os.Looper
import android.widget.EditText
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.halite.screensaver.ScreensaverDialogs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ScreensaverDialogsTest {
    @Test
    fun urlModeFromThePickerShowsThePageWhileIdle() {
        val prefs = HalitePreferences(RuntimeEnvironment.getApplication())
        prefs.isSetupComplete = true
        prefs.haUrl = "http://127.0.0.1:8123/lovelace/0"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val controller = activity.screenController!!
        val changes = mutableListOf<Pair<Int, String>>()
        val dialogs = ScreensaverDialogs(activity, controller, prefs) { t, m -> changes.add(t to m) }

        dialogs.showSettings()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2) // 2 minutes
        dialogs.showModePicker()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(ScreensaverDialogs.MODES.indexOf("url"))
        val urlDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(urlDialog).view as EditText).setText("http://127.0.0.1:8123/photo-frame")
        urlDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(120 to "dim", 120 to "url"), changes)

        controller.screenDimmer!!.dimNow()
        assertEquals("http://127.0.0.1:8123/photo-frame", shadowOf(activity.webView).lastLoadedUrl)
        controller.screenDimmer!!.resetTimer()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://127.0.0.1:8123/lovelace/0", shadowOf(activity.webView).lastLoadedUrl)
    }
}
