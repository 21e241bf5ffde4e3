package com.qualario.Dashie

import android.content.Intent
import android.app.KeyguardManager
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import app.control.DeviceControlsCoordinator
import app.control.WifiLockManager
import app.bridge.JsBridge
import app.functions.DispatchFunction
import app.norrivex.DefaultCallback
import app.voice.VoiceCoordinator
import app.voice.WebViewSampleBridge
import app.wakeword.WakeWordSampleRecorder
import app.immersive.ImmersiveModeController
import app.norrivex.NorriVexManager
import app.resources2.ActivityActionRunnable
import app.resources2.ActivityCallable
import app.resources2.ActivityValueCallback
import app.resources2.HaAuthCallback
import app.resources2.KeyguardDismissLogger
import app.resources2.LayoutIds
import app.resources2.MainActivityAction
import app.resources2.ViewIds
import app.resources2.WebViewDarkMode
import app.resources2.WindowFlags
import app.settings.AppPreferences
import core.AppController
import holder.ActivityHolder
import com.qualario.Dashie.halite.DashboardTelemetryBridge
import com.qualario.Dashie.halite.DashieWebChromeClient
import com.qualario.Dashie.halite.HaUrlSetupActivity
import com.qualario.Dashie.halite.DashieWebViewClient
import com.qualario.Dashie.halite.HaliteAuthManager
import com.qualario.Dashie.halite.HaliteSidebarCallbacks
import com.qualario.Dashie.halite.HaliteSidebarController
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.HaliteScreenController
import com.qualario.Dashie.halite.LightSensorBrightnessController
import com.qualario.Dashie.halite.MdnsResolver
import com.qualario.Dashie.halite.ScreenDimmer
import com.qualario.Dashie.halite.VoiceLicenseManager
import com.qualario.Dashie.halite.ssdp.DashieSsdpService
import com.qualario.Dashie.halite.TtsManager
import com.qualario.Dashie.halite.voice.HaliteVoiceController
import kotlin.concurrent.thread

/**
 * The launcher: the Home Assistant dashboard in a full-screen WebView.
 */
class MainActivity : ComponentActivity() {
    @JvmField val logTag = "DashieMain"
    /**
     * Set first thing in onCreate; stays null if the activity is never created.
     */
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
    /** The page's voice stack: what the JsBridge voice calls reach. */
    var voiceCoordinator: VoiceCoordinator? = null
    /** Made on the page's first wake word sample request. */
    var sampleRecorder: WakeWordSampleRecorder? = null

    /**
     * All three launchers are made at construction, because registering after the activity has
     * started throws. For RTSP, an empty grant map, as from a cancelled request, counts as denied.
     */
    private val micPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) voiceController?.onPermissionGranted() else voiceController?.onPermissionDenied()
    }

    /** Camera and microphone for the RTSP stream: once both are granted, the stream starts as when it was switched on. */
    val rtspPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.isNotEmpty() && grants.values.all { it }) ActivityValueCallback(this, 8).invoke(true)
        else Log.w(logTag, "RTSP permissions denied: $grants")
    }

    /**
     * The result goes to authManager; while that is still null, the login result is dropped.
     */
    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        authManager?.onLoginResult(result)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = HalitePreferences(this)
        halitePrefs = prefs
        // With setup incomplete nothing below runs: the setup screen replaces the task so Back
        // cannot return here, and every field stays unset.
        if (!prefs.isSetupComplete) {
            startActivity(Intent(this, HaUrlSetupActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
            return
        }
        // A wall tablet: the dashboard comes up over the lock screen and wakes the display
        WindowFlags.turnScreenOnForMain(this)
        WindowFlags.showWhenLockedForMain(this)
        (getSystemService(KEYGUARD_SERVICE) as KeyguardManager).requestDismissKeyguard(this, KeyguardDismissLogger())
        // Must precede findViewById, which finds nothing before the layout is set.
        setContentView(LayoutIds.activity_main)
        webView = findViewById(ViewIds.dashboardWebView)
        // Without JavaScript the page cannot run, and the bridge added below is unreachable.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The algorithmic darkening setting exists from API 33 on; older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) WebViewDarkMode.disableAlgorithmicDarkening(webView.settings)
        immersiveModeController = ImmersiveModeController(window)
        immersiveModeController.applyImmersiveMode(true, prefs.lockToApp)
        // Fire tablets: once the soft keyboard shows (the window insets' IME visibility), the page's focused input is scrolled into view
        if (Build.MANUFACTURER.equals("Amazon", ignoreCase = true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The last IME visibility seen; the callback below fires only when it flips, not on
            // every inset pass.
            var keyboardShown = false
            webView.setOnApplyWindowInsetsListener { view, insets ->
                val shown = insets.isVisible(WindowInsets.Type.ime())
                if (shown != keyboardShown) ActivityValueCallback(this, 0).invoke(shown)
                keyboardShown = shown
                // Returning the view's own result keeps the default inset handling.
                view.onApplyWindowInsets(insets)
            }
        }
        deviceControls = DeviceControlsCoordinator(this)
        // The dashboard page's bridge to the app; the code never names it to the page, so it takes the name it logs under
        AppPreferences.preferences = getSharedPreferences("dashie_lite_prefs", MODE_PRIVATE)
        AppPreferences.context = applicationContext
        app.bridge.JsBridge(this, webView, AppController(this), deviceControls, AppController(this), ActivityHolder(this)).also {
            // The page reaches the bridge under this exact name; changing it breaks the page's
            // calls.
            webView.addJavascriptInterface(it, "DashieJSBridge")
            // Needs the bridge just registered; wake word heartbeats and samples go out through
            // it.
            setupVoiceCoordinator(it)
        }
        wifiLockManager = WifiLockManager(this).also { it.updateState(prefs.wifiLockEnabled) }
        webView.webChromeClient = DashieWebChromeClient()
        webView.webViewClient = DashieWebViewClient(this)
        // The launcher registered at construction is handed over here, so login results reach this
        // manager.
        authManager = HaliteAuthManager(this, webView, prefs, HaAuthCallback(this)).also { it.loginLauncher = loginLauncher }
        telemetryBridge = DashboardTelemetryBridge(webView)
        // The sidebar's providers and reactions are this activity's numbered lambda bodies
        sidebarController = HaliteSidebarController(this, prefs, deviceControls).also {
            it.onWifiLockChanged = ActivityValueCallback(this, 2)
            it.onAutoReloadStaleChanged = ActivityValueCallback(this, 3)
            it.onWebsocketPingChanged = ActivityValueCallback(this, 4)
            it.onMotionWakeModeChanged = ActivityValueCallback(this, 5)
        }
        // The !! holds because the controller was assigned just above. wireAllCallbacks runs only
        // after every provider and handler is set.
        HaliteSidebarCallbacks(sidebarController!!, deviceControls, immersiveModeController, window).apply {
            authManagerProvider = ActivityCallable(this@MainActivity, 14) as () -> HaliteAuthManager?
            voiceControllerProvider = ActivityCallable(this@MainActivity, 10) as () -> HaliteVoiceController?
            voiceAssistantProvider = ActivityCallable(this@MainActivity, 11) as () -> app.voice.VoiceCoordinator?
            screenControllerProvider = ActivityCallable(this@MainActivity, 12) as () -> HaliteScreenController?
            webViewProvider = ActivityCallable(this@MainActivity, 16) as () -> WebView?
            telemetryBridgeProvider = ActivityCallable(this@MainActivity, 15) as () -> DashboardTelemetryBridge?
            lightSensorProvider = ActivityCallable(this@MainActivity, 13) as () -> LightSensorBrightnessController?
            hasCameraPermissionProvider = ActivityCallable(this@MainActivity, 24) as () -> Boolean
            requestCameraPermissionProvider = ActivityValueCallback(this@MainActivity, 10)
            hasMicrophonePermissionProvider = ActivityCallable(this@MainActivity, 25) as () -> Boolean
            onApplyKeepScreenOn = ActivityValueCallback(this@MainActivity, 6)
            onApiEnabledChanged = ActivityValueCallback(this@MainActivity, 7)
            onExitApp = ActivityCallable(this@MainActivity, 20) as () -> Unit
            onStartLockToApp = ActivityCallable(this@MainActivity, 17) as () -> Unit
            onStopLockToApp = ActivityCallable(this@MainActivity, 18) as () -> Unit
            onRtspEnabledChanged = ActivityValueCallback(this@MainActivity, 8)
            onRtspMotionDetectionChanged = ActivityValueCallback(this@MainActivity, 9)
            getRtspStreamUrl = ActivityCallable(this@MainActivity, 21) as () -> String?
            isRtspServerRunning = ActivityCallable(this@MainActivity, 22) as () -> Boolean
            restartRtspServerIfNeeded = ActivityCallable(this@MainActivity, 23) as () -> Unit
        }.wireAllCallbacks()
        loadDashboard(prefs.haUrl)
        screenController = HaliteScreenController(this, prefs, webView).also {
            it.onScreensaverStart = ActivityCallable(this, 3)
        }
        lightSensorController = LightSensorBrightnessController(this, prefs, deviceControls.brightnessManager).also {
            it.onLevelApplied = ActivityValueCallback(this, 1)
        }
        // The kiosk HTTP API and its SSDP announcement run while the REST API setting is on
        kioskApiManager = NorriVexManager(this, webView, deviceControls, prefs, this).apply {
            // The API's screen, restart, lock and motion callbacks
            onScreenOn = MainActivityAction(this@MainActivity, 0)
            onPinChanged = MainActivityAction(this@MainActivity, 1)
            getAmbientLight = MainActivityAction(this@MainActivity, 2)
            onScreenOff = MainActivityAction(this@MainActivity, 3)
            isScreenOff = MainActivityAction(this@MainActivity, 4)
            onRestartApp = MainActivityAction(this@MainActivity, 5)
            onStartScreensaver = MainActivityAction(this@MainActivity, 6)
            onStopScreensaver = MainActivityAction(this@MainActivity, 7)
            isInScreensaver = MainActivityAction(this@MainActivity, 8)
            onToForeground = MainActivityAction(this@MainActivity, 9)
            motionCallback = MainActivityAction(this@MainActivity, 10)
            onKioskLockChanged = ActivityValueCallback(this@MainActivity, 12)
        }
        ssdpService = DashieSsdpService(this, prefs)
        // Started only after all its callbacks were assigned above.
        kioskApiManager?.startNorriVexApi()
        // The camera stream comes back on with the app when its setting is on
        if (prefs.rtspEnabled) window.decorView.post(ActivityActionRunnable(this, 1))
        // The announcement starts only with the SSDP setting on; onDestroy stops it either way.
        if (prefs.ssdpEnabled) ssdpService?.start()
        ttsManager = TtsManager(this).also {
            // onReady is set before initialize(), so an early ready report is not missed.
            it.onReady = { ActivityValueCallback(this, 11).invoke(it.tts) }
            it.initialize()
        }
        voiceController = HaliteVoiceController(this, webView, prefs, ActivityCallable(this, 4) as () -> ScreenDimmer?,
            ActivityCallable(this, 6) as () -> TextToSpeech?, ActivityCallable(this, 7) as () -> VoiceLicenseManager).apply {
            onVoiceWillInitialize = ActivityCallable(this@MainActivity, 8) as () -> Unit
            onVoiceInitialized = ActivityCallable(this@MainActivity, 9) as () -> Unit
            setPermissionLauncher(micPermissionLauncher)
            setupVoiceIndicator(layoutInflater.inflate(LayoutIds.voice_indicator_overlay, findViewById(android.R.id.content)))
            // With the voice setting off, no microphone prompt is shown at start.
            if (prefs.voiceEnabled) checkPermissionAndInit()
        }
    }

    override fun onDestroy() {
        // Every call is null-safe because onDestroy also runs after the early finish in onCreate,
        // when none of these objects exist.
        kioskApiManager?.stopNorriVexApi()
        ssdpService?.stop()
        voiceController?.shutdown()
        voiceCoordinator?.shutdown()
        ttsManager?.shutdown()
        super.onDestroy()
    }

    /**
     * Makes the page's voice coordinator once the JsBridge is registered: speech results go back to
     * the page as a "speechResult" message, wake word heartbeats and live samples through the bridge.
     */
    fun setupVoiceCoordinator(bridge: JsBridge) {
        voiceCoordinator = VoiceCoordinator(this).apply {
            // DefaultCallback kind 1 only logs that TTS is ready.
            tts.onReady = { DefaultCallback(1).invoke() }
            onTtsError = { DispatchFunction(5).invoke(it) }
            onResult = { deviceControls.settingsLauncher.dispatchMessage("speechResult", it) }
            onWakeHeartbeat = WebViewSampleBridge(bridge, 0)
            onWavSample = WebViewSampleBridge(bridge, 1)
        }
    }

    /** Any touch restarts the screensaver timeout. */
    override fun onUserInteraction() {
        super.onUserInteraction()
        // Null-safe: a touch before the screen controller exists, or after an early finish, does
        // nothing.
        screenController?.screenDimmer?.resetTimer()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied whenever focus returns, since dialogs and the keyboard can bring the system
        // bars back.
        if (hasFocus) immersiveModeController.reapply()
    }

    /** Pins the app to the screen (lock to app). */
    fun startLockToApp() {
        Log.i(logTag, "🔒 Starting Lock to App mode")
        // A refused pin is only logged; immersive mode below is applied either way.
        try {
            startLockTask()
        } catch (e: Exception) {
            Log.e(logTag, "🔒 Failed to start screen pinning: ${e.message}")
        }
        setImmersiveMode(true)
    }

    fun setImmersiveMode(enabled: Boolean) {
        // With no preferences loaded, lock-to-app counts as off.
        immersiveModeController.applyImmersiveMode(enabled, halitePrefs?.lockToApp ?: false)
    }

    fun hideKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    /** A message the page posts to the app. */
    fun handleWebMessage(name: String?, data: String) {
        // Only logs; the message data is not acted on here.
        Log.d(logTag, "Web message $name: $data")
    }

    /** Loads the dashboard URL, resolving a `.local` host first (off the main thread). */
    fun loadDashboard(url: String) {
        // Non-.local URLs load at once on the caller's thread.
        if (!MdnsResolver.isLocalUrl(url)) {
            Log.i(logTag, "Loading dashboard: $url")
            webView.loadUrl(url)
            return
        }
        thread {
            // Resolution can block, so it runs on its own thread. loadUrl must go back to the UI
            // thread.
            val resolved = MdnsResolver(this).transformUrl(url)
            runOnUiThread {
                Log.i(logTag, "Loading dashboard: $resolved")
                webView.loadUrl(resolved)
            }
        }
    }
}
