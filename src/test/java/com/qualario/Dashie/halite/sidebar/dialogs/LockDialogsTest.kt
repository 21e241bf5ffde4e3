package com.qualario.Dashie.halite.sidebar.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.resources2.ViewIds
import com.qualario.Dashie.halite.HalitePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LockDialogsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val prefs = HalitePreferences(activity)
    private val dialogs = LockDialogs(activity, prefs)

    /**
     * Fills the most recently shown dialog, presses its positive button and runs the posted work
     * on the main looper, so the result is visible when this returns.
     */
    private fun enter(pin: String): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(ViewIds.hiddenPinInput).setText(pin)
        dialog.findViewById<View>(ViewIds.buttonPositive).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    private fun error(dialog: AlertDialog) = dialog.findViewById<TextView>(ViewIds.textError).text.toString()

    @Test
    fun aPinIsFourDigitsEnteredTwice() {
        var set = false
        dialogs.showSetPinDialog { set = true }
        // Too short a PIN is refused in the first dialog, and "1234" then moves on to the
        // confirmation.
        assertEquals("The PIN is 4 digits", error(enter("12")))
        enter("1234")
        val confirm = enter("9999")
        // A mismatch keeps the confirmation open and stores nothing. Entering the first PIN there
        // again completes the set.
        assertEquals("The PINs do not match", error(confirm))
        assertTrue(confirm.isShowing)
        assertFalse(prefs.hasPinSet)
        enter("1234")
        assertTrue(set)
        assertEquals("1234", prefs.lockPin)
    }

    @Test
    fun aWrongPinIsRefusedAndTheRightOneUnlocks() {
        prefs.lockPin = "4321"
        prefs.unlockMechanism = HalitePreferences.UNLOCK_MECHANISM_PIN
        var unlocked = 0
        dialogs.verifyPin { unlocked++ }
        val dialog = enter("1111")
        assertEquals(0, unlocked)
        assertTrue(dialog.isShowing)
        assertEquals("Wrong PIN", error(dialog))
        enter("4321")
        assertEquals(1, unlocked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun unlockingWithAnyoneAsksForNoPin() {
        prefs.lockPin = "4321"
        prefs.unlockMechanism = HalitePreferences.UNLOCK_MECHANISM_ANYONE
        var unlocked = false
        // With UNLOCK_MECHANISM_ANYONE the callback runs at once, with no dialog, although a PIN
        // is stored.
        dialogs.verifyPin { unlocked = true }
        assertTrue(unlocked)
    }
}
