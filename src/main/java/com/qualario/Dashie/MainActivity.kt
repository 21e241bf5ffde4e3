package com.qualario.Dashie

import android.content.Intent
import android.app.KeyguardManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import app.control.DeviceControlsCoordinator
import app.control.WifiLockManager
import app.immersive.ImmersiveModeController
import app.norrivex.NorriVexManager
import app.resources2.HaAuthCallback
import app.resources2.KeyguardDismissLogger
import app.resources2.LayoutIds
import app.resources2.ViewIds
import app.resources2.WebViewDarkMode
import app.resources2.WindowFlags
import com.qualario.Dashie.halite.DashboardTelemetryBridge
import com.qualario.Dashie.halite.DashieWebChromeClient
import com.qualario.Dashie.halite.HaUrlSetupActivity
import com.qualario.Dashie.halite.DashieWebViewClient
import com.qualario.Dashie.halite.HaliteAuthManager
import com.qualario.Dashie.halite.HaliteSidebarController
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.HaliteScreenController
import com.qualario.Dashie.halite.LightSensorBrightnessController
import com.qualario.Dashie.halite.MdnsResolver
import com.qualario.Dashie.halite.ssdp.DashieSsdpService
import com.qualario.Dashie.halite.TtsManager
import com.qualario.Dashie.halite.voice.HaliteVoiceController
import kotlin.concurrent.thread

/**
 * The launcher: the Home Assistant dashboard in a full-screen WebView.
 */
class MainActivity : ComponentActivity() {
    @JvmField val logTag = "DashieMain"
    var halitePrefs: HalitePreferences? = null
    lateinit var webView: WebView
    @JvmField var screenController: HaliteScreenController? = null
    @JvmField var lightSensorController: LightSensorBrightnessController? = null
    var authManager: HaliteAuthManager? = null
    var telemetryBridge: DashboardTelemetryBridge? = null
    lateinit var immersiveModeController: ImmersiveModeController
    lateinit var deviceControls: DeviceControlsCoordinator
    @JvmField var sidebarController: HaliteSidebarController? = null
    var wifiLockManager: WifiLockManager? = null
    var kioskApiManager: NorriVexManager? = null
    var ssdpService: DashieSsdpService? = null
    var ttsManager: TtsManager? = null
    var voiceController: HaliteVoiceController? = null

    private val micPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) voiceController?.onPermissionGranted() else voiceController?.onPermissionDenied()
    }

    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        authManager?.onLoginResult(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = HalitePreferences(this)
        halitePrefs = prefs
        if (!prefs.isSetupComplete) {
            startActivity(Intent(this, HaUrlSetupActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
            return
        }
        // A wall tablet: the dashboard comes up over the lock screen and wakes the display
        WindowFlags.turnScreenOnForMain(this)
        WindowFlags.showWhenLockedForMain(this)
        (getSystemService(KEYGUARD_SERVICE) as KeyguardManager).requestDismissKeyguard(this, KeyguardDismissLogger())
        setContentView(LayoutIds.activity_main)
        webView = findViewById(ViewIds.dashboardWebView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= 33) WebViewDarkMode.disableAlgorithmicDarkening(webView.settings)
        immersiveModeController = ImmersiveModeController(window)
        immersiveModeController.applyImmersiveMode(true, prefs.lockToApp)
        deviceControls = DeviceControlsCoordinator(this)
        wifiLockManager = WifiLockManager(this).also { it.updateState(prefs.wifiLockEnabled) }
        webView.webChromeClient = DashieWebChromeClient()
        webView.webViewClient = DashieWebViewClient(this)
        authManager = HaliteAuthManager(this, webView, prefs, HaAuthCallback(this)).also { it.loginLauncher = loginLauncher }
        telemetryBridge = DashboardTelemetryBridge(webView)
        sidebarController = HaliteSidebarController(this, prefs, deviceControls).also {
            it.setup()
            it.setupEdgeSwipeGesture()
        }
        loadDashboard(prefs.haUrl)
        screenController = HaliteScreenController(this, prefs, webView)
        lightSensorController = LightSensorBrightnessController(this, prefs, deviceControls.brightnessManager)
        // The kiosk HTTP API and its SSDP announcement run while the REST API setting is on
        kioskApiManager = NorriVexManager(this, webView, deviceControls, prefs, this).apply {
            // The API's screen callbacks, as MainActivityAction 0/3/4/6/7/8/9 (not in the build yet) do them
            onTtsDone = { runOnUiThread { screenController?.screenDimmer?.screenOn() } }
            onScreenOff = { runOnUiThread { screenController?.screenDimmer?.screenOff() } }
            onScreenOn = { screenController?.screenDimmer?.isScreenOff ?: false }
            onAudioPlay = { runOnUiThread { screenController?.screenDimmer?.dimNow() } }
            onAudioStop = { runOnUiThread { screenController?.screenDimmer?.resetTimer() } }
            onToForeground = { runOnUiThread { screenController?.screenDimmer?.resetTimer() } }
            onMotionDetected = { screenController?.screenDimmer?.isDimmed ?: false }
            onVolumeChange = { lightSensorController?.getCurrentLuxInt() ?: 0 }
            onWakeWordStart = { runOnUiThread { sidebarController?.updatePinStatusUI() } }
        }
        ssdpService = DashieSsdpService(this, prefs)
        kioskApiManager?.startNorriVexApi()
        if (prefs.ssdpEnabled) ssdpService?.start()
        ttsManager = TtsManager(this).also { it.initialize() }
        // The API speaks with the app's engine once it is ready, as ActivityValueCallback 11 (not in the build yet) hands it
        ttsManager?.onReady = { kioskApiManager?.apply { tts = ttsManager?.tts; ttsReady = true }; Unit }
        voiceController = HaliteVoiceController(this, webView, prefs, { screenController?.screenDimmer }, { ttsManager?.tts },
            { sidebarController!!.getVoiceLicenseManager() }).apply {
            setPermissionLauncher(micPermissionLauncher)
            setupVoiceIndicator(layoutInflater.inflate(LayoutIds.voice_indicator_overlay, findViewById(android.R.id.content)))
            if (prefs.voiceEnabled) checkPermissionAndInit()
        }
    }

    override fun onDestroy() {
        kioskApiManager?.stopNorriVexApi()
        ssdpService?.stop()
        voiceController?.shutdown()
        ttsManager?.shutdown()
        super.onDestroy()
    }

    /** Any touch restarts the screensaver timeout. */
    override fun onUserInteraction() {
        super.onUserInteraction()
        screenController?.screenDimmer?.resetTimer()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) immersiveModeController.reapply()
    }

    /** Pins the app to the screen (lock to app). */
    fun startLockToApp() {
        Log.i(logTag, "🔒 Starting Lock to App mode")
        try {
            startLockTask()
        } catch (e: Exception) {
            Log.e(logTag, "🔒 Failed to start screen pinning: ${e.message}")
        }
        setImmersiveMode(true)
    }

    fun setImmersiveMode(enabled: Boolean) {
        immersiveModeController.applyImmersiveMode(enabled, halitePrefs?.lockToApp ?: false)
    }

    fun hideKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    /** A message the page posts to the app. */
    fun handleWebMessage(name: String?, data: String) {
        Log.d(logTag, "Web message $name: $data")
    }

    /** Loads the dashboard URL, resolving a `.local` host first (off the main thread). */
    fun loadDashboard(url: String) {
        if (!MdnsResolver.isLocalUrl(url)) {
            Log.i(logTag, "Loading dashboard: $url")
            webView.loadUrl(url)
            return
        }
        thread {
            val resolved = MdnsResolver(this).transformUrl(url)
            runOnUiThread {
                Log.i(logTag, "Loading dashboard: $resolved")
                webView.loadUrl(resolved)
            }
        }
    }
}
