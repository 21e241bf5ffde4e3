package com.qualario.Dashie.halite.sidebar.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import app.resources2.LayoutIds
import app.resources2.ViewIds
import com.qualario.Dashie.R
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.sidebar.RadioCheckedChangeListener
import com.qualario.Dashie.halite.sidebar.SidebarDialogClickListener

/**
 * App lock dialogs: lock options (lock app exit, lock settings, who may unlock), setting,
 * confirming and checking the PIN, the PIN recovery email and sending the PIN to it.
 */
class LockDialogs(private val activity: Activity, private val prefs: HalitePreferences) {

    private fun inflate(layout: Int): View = LayoutInflater.from(activity).inflate(layout, null)

    private fun show(view: View): AlertDialog = AlertDialog.Builder(activity).setView(view).create().also { it.show() }

    /** Lock options; [onChanged] runs after they were saved. */
    fun showLockSettingsDialog(onChanged: () -> Any?) {
        val view = inflate(LayoutIds.dialog_lock_settings)
        view.findViewById<CheckBox>(R.id.checkLockAppExit).isChecked = prefs.lockAppExit
        view.findViewById<CheckBox>(R.id.checkLockSettings).isChecked = prefs.lockSettings
        val group = view.findViewById<RadioGroup>(ViewIds.radioGroupUnlockMechanism)
        val pinRadio = view.findViewById<RadioButton>(ViewIds.radioUnlockPin)
        val warning = view.findViewById<TextView>(ViewIds.textPinWarning)
        group.check(if (prefs.unlockMechanism == HalitePreferences.UNLOCK_MECHANISM_PIN) ViewIds.radioUnlockPin else ViewIds.radioUnlockAnyone)
        // This is called once by hand so the warning matches the starting choice; the listener
        // only fires on later changes.
        onLockOptionChanged(pinRadio, this, warning, group, group.checkedRadioButtonId)
        group.setOnCheckedChangeListener(RadioCheckedChangeListener(pinRadio, this, warning, 1))
        // With a PIN set, the primary button changes it and the secondary button removes it.
        view.findViewById<Button>(ViewIds.buttonPrimary).text = if (prefs.hasPinSet) "Change PIN" else "Set PIN"
        view.findViewById<Button>(ViewIds.buttonSecondary).visibility = if (prefs.hasPinSet) View.VISIBLE else View.GONE
        val dialog = show(view)
        view.findViewById<Button>(ViewIds.buttonPositive).setOnClickListener(LockDialogClickListener(dialog, this, onChanged, 0))
        view.findViewById<Button>(ViewIds.buttonPrimary).setOnClickListener(LockDialogClickListener(dialog, this, onChanged, 1))
        view.findViewById<Button>(ViewIds.buttonSecondary).setOnClickListener(LockDialogClickListener(dialog, this, onChanged, 2))
        view.findViewById<Button>(ViewIds.buttonNeutral).setOnClickListener(LockDialogClickListener(dialog, this, onChanged, 3))
        view.findViewById<Button>(ViewIds.buttonNegative).setOnClickListener(DialogButtonClickListener(dialog, 1))
    }

    /** A PIN dialog: the typed digits show in the boxes; tapping the boxes brings up the keyboard. */
    private fun showPinDialog(title: String, subtitle: String, kind: Int): Pair<AlertDialog, EditText> {
        val view = inflate(LayoutIds.dialog_pin_entry)
        view.findViewById<TextView>(ViewIds.dialogTitle).text = title
        view.findViewById<TextView>(ViewIds.dialogSubtitle).text = subtitle
        val edit = view.findViewById<EditText>(ViewIds.hiddenPinInput)
        // The four boxes show how many characters were typed, as dots, never the digits.
        val digits = listOf(ViewIds.pinDigit1, ViewIds.pinDigit2, ViewIds.pinDigit3, ViewIds.pinDigit4).map { view.findViewById<TextView>(it) }
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Past four characters all boxes stay filled. The length is not limited here.
                digits.forEachIndexed { i, box -> box.text = if (i < s.length) "●" else "" }
            }
        })
        // The real input is hidden, so tapping the boxes focuses it and opens the keyboard.
        view.findViewById<View>(ViewIds.pinContainer).setOnClickListener(EditTextClickListener(edit, this, kind))
        val dialog = AlertDialog.Builder(activity).setView(view).create()
        dialog.setOnShowListener(EditTextShowListener(edit, this, kind))
        dialog.show()
        return dialog to edit
    }

    private fun pinError(dialog: AlertDialog, message: String) {
        // findViewById on the dialog finds its views only once it is shown, which showPinDialog
        // already did.
        dialog.findViewById<TextView>(ViewIds.textError).apply { text = message; visibility = View.VISIBLE }
    }

    /** New PIN, then the same PIN again; [onPinSet] runs once it is stored. */
    fun showSetPinDialog(onPinSet: () -> Any?) {
        val (dialog, edit) = showPinDialog("Set PIN", "Enter a new 4-digit PIN", 0)
        dialog.setOnCancelListener(PinCancelListener(this, onPinSet, ""))
        dialog.findViewById<Button>(ViewIds.buttonPositive).setOnClickListener(PinClickListener(this, edit, dialog, "", onPinSet))
        dialog.findViewById<Button>(ViewIds.buttonNegative).setOnClickListener(DialogButtonClickListener(dialog, 2))
    }

    private fun showConfirmPinDialog(firstPin: String, onPinSet: () -> Any?) {
        val (dialog, edit) = showPinDialog("Confirm PIN", "Enter the PIN again", 1)
        dialog.setOnCancelListener(PinCancelListener(this, onPinSet, firstPin))
        dialog.findViewById<Button>(ViewIds.buttonPositive).setOnClickListener(PinClickListener(edit, this, dialog, firstPin, onPinSet))
        dialog.findViewById<Button>(ViewIds.buttonNegative).setOnClickListener(DialogButtonClickListener(dialog, 6))
    }

    /**
     * Runs [onVerified] at once when no PIN is required (with [always], when no PIN is set), else
     * after the right PIN was entered.
     */
    fun verifyPin(always: Boolean = false, onVerified: () -> Any?) {
        // With no PIN set, [onVerified] always runs at once. With [always], a PIN that is set but
        // not required is still asked for.
        if (!prefs.hasPinSet || (!always && !prefs.isPinRequired)) {
            onVerified()
            return
        }
        val (dialog, edit) = showPinDialog("Enter PIN", "Enter the PIN to unlock", 0)
        val result = LockDialogValueCallback(this, onVerified, 0)
        dialog.setOnCancelListener(CallbackCancelListener(0, result))
        dialog.findViewById<Button>(ViewIds.buttonPositive).setOnClickListener(ConfirmClickListener(this, edit, dialog, result, 0))
        dialog.findViewById<Button>(ViewIds.buttonNegative).setOnClickListener(DialogButtonClickListener(dialog, 4))
        dialog.findViewById<TextView>(ViewIds.textForgotPin).apply {
            // The "forgot PIN" link shows only when a recovery address is stored.
            visibility = if (prefs.lockRecoveryEmail.isNotEmpty()) View.VISIBLE else View.GONE
            setOnClickListener(LockDialogClickListener(dialog, this@LockDialogs, onVerified, 4))
        }
    }

    /** The address the PIN is sent to when it is forgotten. */
    fun showRecoveryEmailDialog(onDone: () -> Any?) {
        val view = inflate(LayoutIds.dialog_input)
        view.findViewById<TextView>(ViewIds.dialogTitle).text = "PIN recovery email"
        view.findViewById<TextView>(ViewIds.dialogMessage).text = "A forgotten PIN is sent to this address. Leave it empty for none."
        val edit = view.findViewById<EditText>(ViewIds.dialogInput)
        edit.setText(prefs.lockRecoveryEmail)
        val dialog = show(view)
        val result = LockDialogValueCallback(this, onDone, 2)
        dialog.setOnCancelListener(CallbackCancelListener(1, result))
        view.findViewById<Button>(ViewIds.buttonPositive).setOnClickListener(ConfirmClickListener(this, edit, dialog, result, 1))
        view.findViewById<Button>(ViewIds.buttonNegative).setOnClickListener(DialogButtonClickListener(dialog, 5))
    }

    private fun showConfirm(title: String, message: String, onConfirmed: () -> Any?) {
        val view = inflate(LayoutIds.dialog_confirm)
        view.findViewById<TextView>(ViewIds.dialogTitle).text = title
        view.findViewById<TextView>(ViewIds.dialogMessage).text = message
        val dialog = show(view)
        view.findViewById<Button>(ViewIds.buttonPositive).setOnClickListener(SidebarDialogClickListener(dialog, onConfirmed, 3))
        view.findViewById<Button>(ViewIds.buttonNegative).setOnClickListener(DialogButtonClickListener(dialog, 3))
    }

    /** Sends the PIN to the recovery address with the device's mail app. */
    fun sendPinRecoveryEmail() {
        val email = prefs.lockRecoveryEmail
        // With no recovery address, no mail is composed.
        if (email.isEmpty()) {
            toast("No recovery email is set")
            return
        }
        // ACTION_SENDTO with "mailto:" goes only to apps that handle email. The message opens
        // there, filled in.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            .putExtra(Intent.EXTRA_SUBJECT, "Dashie PIN")
            .putExtra(Intent.EXTRA_TEXT, "The PIN of ${prefs.deviceName} is ${prefs.lockPin}")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            activity.startActivity(intent)
            toast("Sending the PIN to $email")
        } catch (e: ActivityNotFoundException) {
            toast("No email app to send the PIN with")
        }
    }

    private fun toast(message: String) = Toast.makeText(activity, message, Toast.LENGTH_LONG).show()

    private fun showKeyboard(edit: EditText) {
        edit.requestFocus()
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
    }

    companion object {
        private const val TAG = "LockDialogs"

        /**
         * Exactly four digits: "1234" passes, while "123" and "12a4" fail.
         */
        private fun isValidPin(pin: String) = pin.length == 4 && pin.all { it.isDigit() }

        /** Choosing PIN without a PIN set shows the warning. */
        @JvmStatic
        fun onLockOptionChanged(pinRadio: RadioButton, dialogs: LockDialogs, warning: TextView, group: RadioGroup, checkedId: Int) {
            // The warning shows only while PIN is chosen and no PIN is set yet.
            warning.visibility = if (checkedId == pinRadio.id && !dialogs.prefs.hasPinSet) View.VISIBLE else View.GONE
        }

        @JvmStatic
        fun onConfirmClick(dialog: AlertDialog, action: () -> Any?, view: View) {
            dialog.dismiss()
            action()
        }

        @JvmStatic
        fun onAlternateConfirmClick(dialog: AlertDialog, action: () -> Any?, view: View) = onConfirmClick(dialog, action, view)

        @JvmStatic
        fun onFirstActionCancel(action: () -> Any?, dialog: DialogInterface) = action()

        @JvmStatic
        fun onSecondActionCancel(action: () -> Any?, dialog: DialogInterface) = action()

        @JvmStatic
        fun onFirstEditTextClick(edit: EditText, dialogs: LockDialogs, view: View) = dialogs.showKeyboard(edit)

        @JvmStatic
        fun onSecondEditTextClick(edit: EditText, dialogs: LockDialogs, view: View) = dialogs.showKeyboard(edit)

        @JvmStatic
        fun runFirstEditTextTask(edit: EditText, dialogs: LockDialogs) = dialogs.showKeyboard(edit)

        @JvmStatic
        fun runSecondEditTextTask(edit: EditText, dialogs: LockDialogs) = dialogs.showKeyboard(edit)

        /** After a wrong PIN: empty the field for the next try. */
        @JvmStatic
        fun clearWrongPin(edit: EditText, dialogs: LockDialogs) {
            edit.setText("")
            dialogs.showKeyboard(edit)
        }

        @JvmStatic
        fun onPinCancel(dialogs: LockDialogs, firstPin: String, action: () -> Any?, dialog: DialogInterface) {
            // Cancelling only logs. An empty [firstPin] means the first step, before confirmation.
            Log.i(TAG, "🔒 PIN setup cancelled" + if (firstPin.isEmpty()) "" else " at confirmation")
        }

        @JvmStatic
        fun onFirstDialogShow(edit: EditText, dialogs: LockDialogs, dialog: DialogInterface) {
            // The keyboard is asked for 200 ms after the dialog shows.
            edit.postDelayed(EditTextRunnable(edit, dialogs, 0), 200)
        }

        @JvmStatic
        fun onSecondDialogShow(edit: EditText, dialogs: LockDialogs, dialog: DialogInterface) {
            edit.postDelayed(EditTextRunnable(edit, dialogs, 1), 200)
        }

        @JvmStatic
        fun onPinCheckCancel(callback: (Any?) -> Any?, dialog: DialogInterface) {
            // Cancelling the PIN check counts as a failed check.
            callback(false)
        }

        @JvmStatic
        fun onRecoveryEmailCancel(callback: (Any?) -> Any?, dialog: DialogInterface) {
            // null means cancelled; onRecoveryEmailResult then shows nothing and runs nothing.
            callback(null)
        }

        /** After a PIN was set while choosing PIN unlock: the mechanism takes effect. */
        @JvmStatic
        fun applyUnlockMechanism(dialogs: LockDialogs, action: () -> Any?, mechanism: String): Any? {
            // The mechanism is stored only here, after the PIN exists.
            dialogs.prefs.unlockMechanism = mechanism
            return action()
        }

        /** After the current PIN was checked: set the new one. */
        @JvmStatic
        fun showNewPinDialog(dialogs: LockDialogs, action: () -> Any?, value: String): Any? {
            // [value] is not used.
            dialogs.showSetPinDialog(action)
            return Unit
        }

        /** Remove the PIN; unlocking falls back to anyone. */
        @JvmStatic
        fun removePin(dialogs: LockDialogs, action: () -> Any?, value: String): Any? {
            dialogs.prefs.lockPin = ""
            dialogs.prefs.unlockMechanism = HalitePreferences.UNLOCK_MECHANISM_ANYONE
            dialogs.toast("PIN removed")
            return action()
        }

        @JvmStatic
        fun invokeFirstAction(action: () -> Any?): Any? = action()

        @JvmStatic
        fun invokeSecondAction(action: () -> Any?): Any? = action()

        @JvmStatic
        fun invokeThirdAction(action: () -> Any?): Any? = action()

        /** The PIN check's answer: the guarded action runs only for the right PIN. */
        @JvmStatic
        fun onPinCheckResult(dialogs: LockDialogs, action: () -> Any?, success: Boolean): Any? {
            Log.i(TAG, "🔒 PIN check: " + if (success) "accepted" else "refused")
            // For a wrong PIN the action is skipped and Unit is returned.
            return if (success) action() else Unit
        }

        /** A PIN typed into an input: the action runs only when it is [pin]. */
        @JvmStatic
        fun onInputEntered(pin: String, dialogs: LockDialogs, onDone: () -> Unit, input: String) {
            onPinCheckResult(dialogs, onDone, input == pin)
        }

        @JvmStatic
        fun onSecondBooleanResult(dialogs: LockDialogs, action: () -> Any?, success: Boolean): Any? = onPinCheckResult(dialogs, action, success)

        @JvmStatic
        fun onRecoveryEmailResult(dialogs: LockDialogs, action: () -> Any?, message: String?): Any? {
            // null means the dialog was cancelled: no toast, and the action does not run.
            if (message == null) return Unit
            dialogs.toast(message)
            return action()
        }

        /** PIN check: the right PIN closes the dialog; a wrong one is refused and cleared. */
        @JvmStatic
        fun onPinCheckClick(dialogs: LockDialogs, edit: EditText, dialog: AlertDialog, callback: (Any?) -> Any?, view: View) {
            // This is an exact string match against the stored PIN.
            val ok = edit.text.toString() == dialogs.prefs.lockPin
            if (ok) {
                dialog.dismiss()
            } else {
                dialogs.pinError(dialog, "Wrong PIN")
                // The field is cleared after this click has been handled. The dialog stays open
                // for another try.
                edit.post(EditTextRunnable(edit, dialogs, 2))
            }
            // The callback hears the result of every try, false included.
            callback(ok)
        }

        /** Recovery email: a valid address (or none) is stored. */
        @JvmStatic
        fun onRecoveryEmailSaveClick(dialogs: LockDialogs, edit: EditText, dialog: AlertDialog, callback: (Any?) -> Any?, view: View) {
            val email = edit.text.toString().trim()
            // An empty address is accepted and removes the stored one. Anything else must match
            // the platform's email pattern, or the dialog stays open.
            if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                edit.error = "Enter a valid email address"
                return
            }
            dialogs.prefs.lockRecoveryEmail = email
            dialog.dismiss()
            callback(if (email.isEmpty()) "Recovery email removed" else "Recovery email saved")
        }

        @JvmStatic
        fun cancelLockSettingsDialog(dialog: AlertDialog, view: View) = dialog.cancel()

        @JvmStatic
        fun cancelSetPinDialog(dialog: AlertDialog, view: View) = dialog.cancel()

        @JvmStatic
        fun cancelConfirmDialog(dialog: AlertDialog, view: View) = dialog.cancel()

        @JvmStatic
        fun cancelPinCheckDialog(dialog: AlertDialog, view: View) = dialog.cancel()

        @JvmStatic
        fun cancelRecoveryEmailDialog(dialog: AlertDialog, view: View) = dialog.cancel()

        @JvmStatic
        fun cancelConfirmPinDialog(dialog: AlertDialog, view: View) = dialog.cancel()

        /** New PIN: four digits, then the same again. */
        @JvmStatic
        fun onNewPinClick(edit: EditText, dialogs: LockDialogs, dialog: AlertDialog, firstPin: String, action: () -> Any?, view: View) {
            val pin = edit.text.toString()
            // Only the first entry is checked for format; the confirmation must then equal it.
            if (!isValidPin(pin)) {
                dialogs.pinError(dialog, "The PIN is 4 digits")
                return
            }
            dialog.dismiss()
            dialogs.showConfirmPinDialog(pin, action)
        }

        @JvmStatic
        fun onConfirmPinClick(edit: EditText, dialogs: LockDialogs, dialog: AlertDialog, firstPin: String, action: () -> Any?, view: View) {
            // On a mismatch the field is cleared and the dialog stays open. Nothing is stored.
            if (edit.text.toString() != firstPin) {
                dialogs.pinError(dialog, "The PINs do not match")
                edit.setText("")
                return
            }
            dialogs.prefs.lockPin = firstPin
            // The length is stored with the PIN.
            dialogs.prefs.lockPinLength = firstPin.length
            dialog.dismiss()
            dialogs.toast("PIN set")
            Log.i(TAG, "🔒 PIN set")
            action()
        }

        /** Save: choosing PIN unlock without a PIN sets one first. */
        @JvmStatic
        fun onSaveLockSettingsClick(dialog: AlertDialog, dialogs: LockDialogs, action: () -> Any?, view: View) {
            val prefs = dialogs.prefs
            prefs.lockAppExit = dialog.findViewById<CheckBox>(R.id.checkLockAppExit).isChecked
            prefs.lockSettings = dialog.findViewById<CheckBox>(R.id.checkLockSettings).isChecked
            // The choices are read before dismiss, while the views are still in place.
            val pinChosen = dialog.findViewById<RadioGroup>(ViewIds.radioGroupUnlockMechanism).checkedRadioButtonId == ViewIds.radioUnlockPin
            dialog.dismiss()
            Log.i(TAG, "🔒 Lock settings saved: ${prefs.lockDescription ?: "(none)"}, pin=$pinChosen")
            // When PIN unlock is chosen without a PIN, the mechanism is not stored here; the
            // set-PIN flow is handed it. action still runs now for the saved checkboxes.
            if (pinChosen && !prefs.hasPinSet) {
                dialogs.showSetPinDialog(LockDialogThunk(dialogs, HalitePreferences.UNLOCK_MECHANISM_PIN, action, 0))
                action()
                return
            }
            // Otherwise the chosen mechanism is stored directly.
            prefs.unlockMechanism = if (pinChosen) HalitePreferences.UNLOCK_MECHANISM_PIN else HalitePreferences.UNLOCK_MECHANISM_ANYONE
            action()
        }

        /** Set or change the PIN; changing it asks for the current one first. */
        @JvmStatic
        fun onSetPinClick(dialog: AlertDialog, dialogs: LockDialogs, action: () -> Any?, view: View) {
            dialog.dismiss()
            // Changing a PIN asks for the current one even when a PIN is not otherwise required.
            if (dialogs.prefs.hasPinSet) {
                dialogs.verifyPin(true, LockDialogThunk(dialogs, "", action, 1))
            } else {
                dialogs.showSetPinDialog(action)
            }
        }

        @JvmStatic
        fun onRemovePinClick(dialog: AlertDialog, dialogs: LockDialogs, action: () -> Any?, view: View) {
            dialog.dismiss()
            // The PIN is removed only after the user confirms.
            dialogs.showConfirm("Remove PIN?", "Anyone will be able to unlock.", LockDialogThunk(dialogs, "", action, 2))
        }

        @JvmStatic
        fun onRecoveryEmailClick(dialog: AlertDialog, dialogs: LockDialogs, action: () -> Any?, view: View) {
            dialog.dismiss()
            dialogs.showRecoveryEmailDialog(action)
        }

        /** Forgot PIN: send it to the recovery address. */
        @JvmStatic
        fun onForgotPinClick(dialog: AlertDialog, dialogs: LockDialogs, action: () -> Any?, view: View) {
            dialog.dismiss()
            dialogs.sendPinRecoveryEmail()
        }

        @JvmStatic
        fun onLockCancelClick(dialog: AlertDialog, dialogs: LockDialogs, view: View) = dialog.dismiss()

        /** A lock change made elsewhere (the API): report it. */
        @JvmStatic
        fun applyLockResult(dialogs: LockDialogs, message: String?, success: Boolean?): Any? {
            // A success of false or null reports the message as a failure. With no message,
            // nothing is shown.
            if (message != null) dialogs.toast(if (success == true) message else "Failed: $message")
            return Unit
        }
    }
}
