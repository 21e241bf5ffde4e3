package com.qualario.Dashie.halite

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import app.resources2.ViewIds
import com.qualario.Dashie.R
import kotlin.concurrent.thread

/**
 * Native Home Assistant sign-in: server URL, username and password, signed in through Home
 * Assistant's login flow; the tokens (and, to stay logged in, the credentials) go to
 * HalitePreferences.
 */
class HaLoginActivity : ComponentActivity() {
    private lateinit var prefs: HalitePreferences
    private lateinit var urlInput: EditText
    private lateinit var usernameInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var loginButton: Button
    private lateinit var statusText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = HalitePreferences(this)
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
        root.addView(TextView(this).apply { text = "Sign in to Home Assistant"; textSize = 22f })
        urlInput = field(root, ViewIds.urlInput, "Home Assistant URL", HaliteAuthManager.baseUrl(prefs.haUrl), InputType.TYPE_TEXT_VARIATION_URI)
        usernameInput = field(root, R.id.usernameInput, "Username", prefs.haUsername, InputType.TYPE_CLASS_TEXT)
        passwordInput = field(root, ViewIds.passwordInput, "Password", "", InputType.TYPE_TEXT_VARIATION_PASSWORD)
        urlInput.onFocusChangeListener = LoginFocusListener(this, 0)
        usernameInput.onFocusChangeListener = LoginFocusListener(this, 1)
        passwordInput.onFocusChangeListener = LoginFocusListener(this, 2)
        passwordInput.imeOptions = EditorInfo.IME_ACTION_DONE
        passwordInput.setOnEditorActionListener { view, actionId, event -> handleEditorAction(this, view, actionId, event) }
        val keepLoggedIn = CheckBox(this).apply { id = ViewIds.checkboxOptIn; text = "Keep me logged in"; isChecked = prefs.keepLoggedIn }
        keepLoggedIn.setOnCheckedChangeListener { view, checked -> onOptionChecked(this, view, checked) }
        root.addView(keepLoggedIn)
        statusText = TextView(this).apply { id = ViewIds.statusText }
        root.addView(statusText)
        loginButton = button(root, ViewIds.buttonPositive, "Log in", LoginClickListener(this, 0))
        button(root, ViewIds.buttonCancel, "Cancel", LoginClickListener(this, 1))
        button(root, ViewIds.buttonNeutral, "Help", LoginClickListener(this, 2))
        setContentView(root)
    }

    private fun field(root: LinearLayout, viewId: Int, label: String, value: String, type: Int): EditText {
        val edit = EditText(this).apply {
            id = viewId
            hint = label
            inputType = InputType.TYPE_CLASS_TEXT or type
            setText(value)
        }
        root.addView(edit)
        return edit
    }

    private fun button(root: LinearLayout, viewId: Int, label: String, listener: View.OnClickListener): Button {
        val button = Button(this).apply { id = viewId; text = label; setOnClickListener(listener) }
        root.addView(button)
        return button
    }

    private fun login() {
        val base = urlInput.text.toString().trim().trimEnd('/')
        val username = usernameInput.text.toString().trim()
        val password = passwordInput.text.toString()
        if (base.isEmpty() || username.isEmpty() || password.isEmpty()) {
            statusText.text = "Enter the URL, username and password"
            return
        }
        statusText.text = "Signing in…"
        loginButton.isEnabled = false
        thread {
            val error = try {
                val tokens = HaliteAuthManager.login(base, username, password)
                prefs.updateHaTokens(tokens.getString("access_token"), tokens.optString("refresh_token"), tokens.optLong("expires_in", 1800))
                null
            } catch (e: Exception) {
                if (e.message == "invalid_auth") "Invalid username or password" else "Could not reach Home Assistant: ${e.message}"
            }
            runOnUiThread {
                loginButton.isEnabled = true
                if (error != null) {
                    statusText.text = error
                    return@runOnUiThread
                }
                val oldBase = HaliteAuthManager.baseUrl(prefs.haUrl)
                if (base != oldBase) prefs.haUrl = base + prefs.haUrl.removePrefix(oldBase)
                if (prefs.keepLoggedIn) {
                    prefs.haUsername = username
                    prefs.haPassword = password
                } else {
                    prefs.clearCredentials()
                }
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    companion object {
        /** Result code: the user asked to change the server URL. */
        const val RESULT_RECONFIGURE = RESULT_FIRST_USER

        @JvmStatic
        fun handleEditorAction(activity: HaLoginActivity, view: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId != EditorInfo.IME_ACTION_DONE) return false
            activity.login()
            return true
        }

        @JvmStatic
        fun onLoginClick(activity: HaLoginActivity, view: View) {
            activity.login()
        }

        @JvmStatic
        fun onCancelClick(activity: HaLoginActivity, view: View) {
            activity.setResult(RESULT_CANCELED)
            activity.finish()
        }

        @JvmStatic
        fun onHelpClick(activity: HaLoginActivity, view: View) {
            AlertDialog.Builder(activity)
                .setTitle("Signing in")
                .setMessage(
                    "Use the username and password of a Home Assistant user. The URL is your Home " +
                        "Assistant address, for example http://homeassistant.local:8123."
                )
                .setPositiveButton("OK", null)
                .setNeutralButton("Change URL") { _, _ ->
                    activity.setResult(RESULT_RECONFIGURE)
                    activity.finish()
                }
                .show()
        }

        /** A focused field brings up the keyboard (kiosk tablets may not do so by themselves). */
        @JvmStatic
        fun onFieldFocusChanged(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        /** Leaving the URL field completes a bare host to http://host:8123. */
        @JvmStatic
        fun onUrlFocusChanged(activity: HaLoginActivity, view: View, hasFocus: Boolean) {
            onFieldFocusChanged(view, hasFocus)
            val url = activity.urlInput.text.toString().trim()
            if (!hasFocus && url.isNotEmpty() && !url.contains("://")) {
                activity.urlInput.setText(if (url.contains(":")) "http://$url" else "http://$url:8123")
            }
        }

        @JvmStatic
        fun onUsernameFocusChanged(activity: HaLoginActivity, view: View, hasFocus: Boolean) {
            onFieldFocusChanged(view, hasFocus)
            if (hasFocus) activity.statusText.text = ""
        }

        @JvmStatic
        fun onPasswordFocusChanged(activity: HaLoginActivity, view: View, hasFocus: Boolean) {
            onFieldFocusChanged(view, hasFocus)
            if (hasFocus) activity.statusText.text = ""
        }

        @JvmStatic
        fun onOptionChecked(activity: HaLoginActivity, view: CompoundButton, isChecked: Boolean) {
            activity.prefs.keepLoggedIn = isChecked
        }
    }
}
