/*
 * Lets the user set the Home Assistant dashboard URL, either typed directly or assembled from a
 * base URL and a dashboard name through HalitePreferences. On save, it normalizes the URL, stores
 * it, marks setup complete and restarts MainActivity in a fresh task. A background thread runs
 * HaDiscovery while the screen is open. Its callbacks are posted to the UI thread and are dropped
 * once isDiscoveryRunning is cleared in onDestroy. The companion's static handlers take the
 * activity explicitly and reach its private fields. The isUpdatingUrl flag stops the builder's
 * text watchers from writing preferences while the built URL is being written into the fields.
 */
package com.qualario.Dashie.halite

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.R
import app.immersive.ImmersiveModeController
import java.net.URL

class HaUrlBuilderActivity : ComponentActivity() {

    companion object {
        private const val TAG = "HaUrlBuilder"
        const val RESULT_URL_CHANGED = 100

        @JvmStatic
        fun onSaveClicked(activity: HaUrlBuilderActivity, view: View?) = activity.attemptSave()

        @JvmStatic
        fun onCancelClicked(activity: HaUrlBuilderActivity, view: View?) = activity.finish()

        @JvmStatic
        fun onAutoBuildRowClicked(activity: HaUrlBuilderActivity, view: View?) {
            // Setting isChecked fires the switch's checked-change listener when the value changes,
            // so a click on the row goes through onAutoBuildToggled exactly as a tap on the switch
            // does.
            activity.autoBuildUrlSwitch.isChecked = !activity.autoBuildUrlSwitch.isChecked
        }

        @JvmStatic
        fun handleEditorAction(activity: HaUrlBuilderActivity, view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Accepts the IME Done action or a hardware Enter key-down; Enter key-up and other
            // actions return false, so the default handling still runs.
            return if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                activity.attemptSave(); true
            } else false
        }

        @JvmStatic
        fun onAutoBuildToggled(activity: HaUrlBuilderActivity, view: CompoundButton?, enabled: Boolean) {
            // The toggle is persisted at once, before and regardless of Save.
            activity.prefs.autoBuildUrl = enabled
            activity.updateUrlBuilderVisibility(enabled)
            if (enabled) {
                // A discovered address takes priority over whatever is in the manual field.
                val currentUrl = activity.detectedBaseUrl ?: activity.urlInput.text.toString().trim()
                // Empty text and the default placeholder are not parsed, so the stored base URL
                // and dashboard name stay as they were.
                if (currentUrl.isNotEmpty() && currentUrl != HalitePreferences.DEFAULT_HA_URL) {
                    activity.prefs.parseUrl(currentUrl)
                    // The switch is already checked here, so these setText calls also fire the
                    // text watchers, which copy the values back into prefs and rebuild the URL.
                    activity.baseUrlInput.setText(activity.prefs.haBaseUrl)
                    activity.dashboardNameInput.setText(activity.prefs.dashboardName)
                }
                activity.updateBuiltUrl()
            }
        }

        @JvmStatic
        fun runDiscovery(activity: HaUrlBuilderActivity, hasExistingUrl: Boolean) {
            activity.haDiscovery?.discoverInstances(object : HaDiscovery.DiscoveryCallback {

                override fun onInstanceFound(instance: HaDiscovery.DiscoveredInstance) {
                    // This check runs on the discovery thread; results arriving after onDestroy
                    // are ignored.
                    if (!activity.isDiscoveryRunning) return
                    activity.runOnUiThread {
                        val url = instance.url
                        // Each found instance overwrites the previous one, so with several
                        // instances the last one reported wins.
                        activity.detectedBaseUrl = url
                        activity.detectedUrlMessage.setText("Detected Home Assistant at $url")
                        activity.detectedUrlMessage.setVisibility(View.VISIBLE)
                        // Only fill in the detected URL when nothing real was configured yet
                        if (!hasExistingUrl && (activity.urlInput.getText().isEmpty() || activity.urlInput.getText().toString() == HalitePreferences.DEFAULT_HA_URL)) {
                            // Unlike the toggle path, only the base URL field is refreshed here;
                            // the dashboard name field is left unchanged.
                            activity.urlInput.setText(url)
                            activity.prefs.parseUrl(url)
                            activity.baseUrlInput.setText(activity.prefs.haBaseUrl)
                        }
                    }
                }

                override fun onDiscoveryComplete(instances: List<HaDiscovery.DiscoveredInstance>) {
                    if (!activity.isDiscoveryRunning) return
                    activity.runOnUiThread {
                        // With exactly one instance, the "Detected..." text set by onInstanceFound
                        // stays as it is; only zero or several instances change the message.
                        if (instances.isEmpty()) {
                            activity.detectedUrlMessage.setVisibility(View.GONE)
                        } else if (instances.size > 1) {
                            activity.detectedUrlMessage.setText("Found ${instances.size} Home Assistant instances")
                            activity.detectedUrlMessage.setVisibility(View.VISIBLE)
                        }
                    }
                }

                override fun onError(message: String) {
                    // Errors are only logged; the UI is left as it was.
                    Log.w(TAG, "Discovery error: $message")
                }

                override fun onProgress(scanned: Int, total: Int) {}
            }, 15_000L)
        }
    }

    private lateinit var prefs: HalitePreferences
    private lateinit var immersiveModeController: ImmersiveModeController
    private lateinit var urlInput: EditText
    private lateinit var saveButton: Button
    private lateinit var cancelButton: Button
    private lateinit var statusText: TextView
    private lateinit var rootScrollView: ScrollView

    // URL Builder elements
    private lateinit var autoBuildUrlSwitch: Switch
    private lateinit var urlBuilderFieldsContainer: LinearLayout
    private lateinit var baseUrlInput: EditText
    private lateinit var dashboardNameInput: EditText
    private lateinit var manualUrlContainer: LinearLayout
    private lateinit var builtUrlContainer: LinearLayout
    private lateinit var builtUrlText: TextView
    private lateinit var detectedUrlMessage: TextView

    /**
     * Written on the main thread and read from the discovery thread, hence volatile.
     */
    @Volatile
    private var isDiscoveryRunning = false

    /**
     * Re-entrancy guard set around updateBuiltUrl; while it is true, both text watchers skip
     * writing to prefs.
     */
    private var isUpdatingUrl = false

    private var haDiscovery: HaDiscovery? = null

    /**
     * Last discovered address; it stays null until discovery reports an instance.
     */
    private var detectedBaseUrl: String? = null

    /**
     * Held so that onDestroy can interrupt it.
     */
    private var discoveryThread: Thread? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_url_builder)
        prefs = HalitePreferences(this)
        // Immersive mode is applied here and again in onResume and whenever the window regains
        // focus.
        immersiveModeController = ImmersiveModeController(getWindow()).also { it.applyImmersiveMode(true, prefs.lockToApp) }

        urlInput = findViewById(R.id.urlInput)
        saveButton = findViewById(R.id.saveButton)
        cancelButton = findViewById(R.id.cancelButton)
        statusText = findViewById(R.id.statusText)
        rootScrollView = findViewById(R.id.rootScrollView)

        // URL Builder elements
        manualUrlContainer = findViewById(R.id.manualUrlContainer)
        // manualUrlContainer and builtUrlContainer must be bound before setupUrlBuilder, because
        // updateUrlBuilderVisibility uses them.
        builtUrlContainer = findViewById(R.id.builtUrlContainer)
        builtUrlText = findViewById(R.id.builtUrlText)

        // Gives initial focus to the scroll view so no EditText takes it.
        rootScrollView.requestFocus()

        // Both fields start from the saved URL; when auto-build is on, the next two steps replace
        // them with the freshly built URL.
        urlInput.setText(prefs.haUrl)
        builtUrlText.setText(prefs.haUrl)

        setupUrlBuilder()

        if (prefs.autoBuildUrl) updateBuiltUrl()

        urlInput.setOnEditorActionListener { view, actionId, event -> handleEditorAction(this, view, actionId, event) }

        saveButton.setOnClickListener(UrlBuilderClickListener(this, 0))
        cancelButton.setOnClickListener(UrlBuilderClickListener(this, 1))

        setupTouchOutsideToDismissKeyboard()

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Start autodetection
        startAutodetection()

        // Both branches end with focus on the auto-build row when that row exists.
        if (prefs.autoBuildUrl) {
            findViewById<LinearLayout>(R.id.autoBuildUrlRow)?.requestFocus()
        } else {
            urlInput.requestFocus()
            urlInput.clearFocus()
            findViewById<LinearLayout>(R.id.autoBuildUrlRow)?.requestFocus()
        }

        Log.i(TAG, "HaUrlBuilderActivity started")
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchOutsideToDismissKeyboard() {
        // Returning false lets the scroll view still handle the touch, so scrolling keeps working
        // while the keyboard is dismissed.
        rootScrollView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val focused = currentFocus
                if (focused is EditText) {
                    // Called before clearFocus because hideKeyboard needs currentFocus to get the
                    // window token.
                    hideKeyboard()
                    focused.clearFocus()
                }
            }
            false
        }
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Does nothing when no view has focus.
        currentFocus?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    private fun setupUrlBuilder() {
        autoBuildUrlSwitch = findViewById(R.id.autoBuildUrlSwitch)
        urlBuilderFieldsContainer = findViewById(R.id.urlBuilderFieldsContainer)
        baseUrlInput = findViewById(R.id.baseUrlInput)
        dashboardNameInput = findViewById(R.id.dashboardNameInput)
        detectedUrlMessage = findViewById(R.id.detectedUrlMessage)

        // Load current settings
        autoBuildUrlSwitch.isChecked = prefs.autoBuildUrl
        baseUrlInput.setText(prefs.haBaseUrl)
        dashboardNameInput.setText(prefs.dashboardName)

        updateUrlBuilderVisibility(prefs.autoBuildUrl)

        autoBuildUrlSwitch.setOnCheckedChangeListener { view, enabled -> onAutoBuildToggled(this, view, enabled) }

        baseUrlInput.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // Each edit writes straight into prefs and rebuilds the URL. This happens only in
                // builder mode and never while updateBuiltUrl is writing.
                if (!isUpdatingUrl && autoBuildUrlSwitch.isChecked) {
                    prefs.haBaseUrl = s.toString()
                    updateBuiltUrl()
                }
            }
        })

        dashboardNameInput.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                if (!isUpdatingUrl && autoBuildUrlSwitch.isChecked) {
                    prefs.dashboardName = s.toString()
                    updateBuiltUrl()
                }
            }
        })

        findViewById<LinearLayout>(R.id.autoBuildUrlRow).setOnClickListener(UrlBuilderClickListener(this, 2))
    }

    private fun updateUrlBuilderVisibility(useBuilder: Boolean) {
        // Builder fields and the built-URL preview appear together, and the manual field appears
        // only when they are hidden.
        urlBuilderFieldsContainer.visibility = if (useBuilder) View.VISIBLE else View.GONE
        manualUrlContainer.visibility = if (useBuilder) View.GONE else View.VISIBLE
        builtUrlContainer.visibility = if (useBuilder) View.VISIBLE else View.GONE

        val autoBuildRow = findViewById<LinearLayout>(R.id.autoBuildUrlRow)
        if (useBuilder) {
            // Points D-pad navigation down from the row to the next visible control, so it does
            // not land on a hidden one.
            autoBuildRow.setNextFocusDownId(R.id.baseUrlInput)
        } else {
            autoBuildRow.setNextFocusDownId(R.id.cancelButton)
        }
    }

    private fun updateBuiltUrl() {
        // Skipped if already inside an update. The same URL goes to both fields so that saving in
        // either mode sees it.
        if (isUpdatingUrl) return
        isUpdatingUrl = true
        val fullUrl = prefs.buildFullUrl()
        urlInput.setText(fullUrl)
        builtUrlText.setText(fullUrl)
        isUpdatingUrl = false
    }

    private fun startAutodetection() {
        isDiscoveryRunning = true
        // Decided once, when discovery starts. The default placeholder counts as not configured,
        // so discovery may fill the field in.
        val hasExistingUrl = prefs.haUrl.isNotEmpty() && prefs.haUrl != HalitePreferences.DEFAULT_HA_URL

        haDiscovery = HaDiscovery(this)
        discoveryThread = Thread { runDiscovery(this, hasExistingUrl) }.also { it.start() }
    }

    private fun attemptSave() {
        // The mode picks the source: builder mode reads the preview text, and manual mode reads
        // the editable field.
        val useBuilder = autoBuildUrlSwitch.isChecked
        var url: String

        if (useBuilder) {
            url = builtUrlText.text.toString().trim()
        } else {
            url = urlInput.text.toString().trim()
        }

        if (url.isEmpty()) {
            showError("Please enter a URL")
            return
        }

        // Inside run, return leaves attemptSave, so nothing is saved after an error is shown.
        url = normalizeUrl(url) ?: run {
            showError("Invalid URL format")
            return
        }

        Log.i(TAG, "Saving URL: $url")

        prefs.haUrl = url
        prefs.isSetupComplete = true

        Toast.makeText(this, "Loading dashboard...", Toast.LENGTH_SHORT).show()

        val intent = Intent(this, MainActivity::class.java)
        // Clearing the task means MainActivity starts fresh and this screen is not left behind it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun showError(message: String) {
        // The message goes both to the persistent status line and to a short toast.
        statusText.setText(message)
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun normalizeUrl(url: String): String? {
        var withScheme = url.trim()
        if (!withScheme.startsWith("http://") && !withScheme.startsWith("https://")) withScheme = "http://$withScheme"
        return try {
            val parsed = URL(withScheme)
            val base = when {
                // getPort() returns -1 only when no port was written, so explicit ports, including
                // default ones, are kept.
                parsed.port == -1 -> "${parsed.protocol}://${parsed.host}${parsed.path}"
                else -> "${parsed.protocol}://${parsed.host}:${parsed.port}${parsed.path}"
            }
            // trimEnd runs after the query is appended, so a trailing slash at the end of the
            // query is also removed.
            val queryString = if (!parsed.query.isNullOrEmpty()) "?${parsed.query}" else ""
            "$base$queryString".trimEnd('/')
        } catch (e: Exception) {
            // Any parse failure returns null, which attemptSave reports as "Invalid URL format".
            Log.e(TAG, "Invalid URL: $url", e)
            null
        }
    }

    override fun onResume() {
        super.onResume()
        immersiveModeController.applyImmersiveMode(true, prefs.lockToApp)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) immersiveModeController.applyImmersiveMode(true, prefs.lockToApp)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Back leaves without saving anything.
            KeyEvent.KEYCODE_BACK -> { finish(); true }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                // The D-pad center and Enter keys on a focused button act like a click on it;
                // otherwise the key goes to the default handling.
                if (saveButton.isFocused) { attemptSave(); true }
                else if (cancelButton.isFocused) { finish(); true }
                else super.onKeyDown(keyCode, event)
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is cleared before the interrupt, so callbacks that arrive late return early
        // instead of touching the finished activity.
        isDiscoveryRunning = false
        discoveryThread?.interrupt()
    }
}
