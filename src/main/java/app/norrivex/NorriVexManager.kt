/*
 * Runs the kiosk API service for the host activity and the on-device RTSP camera stream, and owns
 * the TTS, media player and camera-capture objects the service uses. startNorriVexApi may prepare
 * a CameraX capture manager (only while RTSP is disabled), then starts and binds the service. When
 * the binding completes, the connection hands the service the current TTS and camera state and
 * installs each API callback as an indexed helper bound to this manager. startRtspServer tries the
 * v2 server and falls back to v1, clearing the field of any server that fails. stopNorriVexApi
 * unbinds, stops and releases everything, ending with stopRtspServers.
 */
package app.norrivex

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.speech.tts.TextToSpeech
import android.util.Log
import android.webkit.WebView
import androidx.core.content.ContextCompat
import app.control.DeviceControlsCoordinator
import audio.SharedAudioBuffer
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.norrivex.NorriVexApiService
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.RtspCameraServer
import com.qualario.Dashie.halite.RtspCameraServer2
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import java.util.concurrent.Executors

/**
 * The casts in onServiceConnected turn helper objects into typed function values; they are
 * unchecked, and this suppression silences the warnings they raise.
 */
@Suppress("UNCHECKED_CAST")
class NorriVexManager(
    private val hostActivity: MainActivity?,
    @JvmField val webView: WebView,
    @JvmField val deviceControls: DeviceControlsCoordinator,
    @JvmField val halitePrefs: HalitePreferences,
    @JvmField val activity: MainActivity
) {
    /**
     * Non-null only between onServiceConnected and either a disconnect or stopNorriVexApi.
     */
    private var apiService: NorriVexApiService? = null
    /**
     * Set true only when the connection arrives and false only in stopNorriVexApi, which uses it
     * to decide whether unbindService is called.
     */
    private var apiBound = false
    /**
     * Read from the preferences once, when the manager is constructed; later preference changes
     * reach this field only if it is reassigned.
     */
    @JvmField var haUrl = halitePrefs.haUrl
    /**
     * Given to the service once, inside onServiceConnected together with ttsReady; this class
     * pushes no later change of either value to the service.
     */
    @JvmField var tts: TextToSpeech? = null
    var ttsReady = false
    @JvmField var mediaPlayer: MediaPlayer? = null
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    @JvmField val mainHandler = Handler(android.os.Looper.getMainLooper())
    /**
     * Created only by startNorriVexApi while RTSP is disabled, before bindService is called, so
     * the connection callback hands the service the new instance.
     */
    var cameraCapture: CameraCaptureManager? = null
    // RTSP Camera Server (supports both v1 FPS-based and v2 Camera2 + dual surfaces)
    @JvmField var rtspV1Server: RtspCameraServer? = null
    @JvmField var rtspV2Server: RtspCameraServer2? = null
    /**
     * Fixed at true, so startRtspServer always tries the v2 server first.
     */
    private val useRtspV2 = true
    // Shared audio buffer from the wake word mic, used by the RTSP v2 server
    private var sharedAudioBuffer: SharedAudioBuffer? = null

    // Callbacks MainActivity sets; the API helpers call them. isInScreensaver answers whether the
    // screensaver is showing, motionCallback receives motion reported by the RTSP servers.
    @JvmField var isInScreensaver: (() -> Any?)? = null
    @JvmField var motionCallback: (() -> Any?)? = null
    @JvmField var onStartScreensaver: (() -> Any?)? = null
    @JvmField var onScreenOn: (() -> Any?)? = null
    @JvmField var onRestartApp: (() -> Any?)? = null
    @JvmField var onStopScreensaver: (() -> Any?)? = null
    @JvmField var getAmbientLight: (() -> Any?)? = null
    @JvmField var isScreenOff: (() -> Any?)? = null
    @JvmField var onScreenOff: (() -> Any?)? = null
    @JvmField var onToForeground: (() -> Any?)? = null
    @JvmField var onPinChanged: (() -> Any?)? = null
    /**
     * Unlike the other callbacks, this one receives the new kiosk lock state as its argument.
     */
    @JvmField var onKioskLockChanged: ((Boolean) -> Any?)? = null

    /**
     * Check if any RTSP server is currently running
     */
    fun isRtspRunning(): Boolean {
        // A server field that is null counts as not running, so this is false when neither server
        // exists.
        return (rtspV2Server?.isRunning() == true) || (rtspV1Server?.isRunning() == true)
    }

    /**
     * Set shared audio buffer from the wake word mic
     * This allows RTSP v2 server to capture audio instead of using dedicated mic access
     */
    fun setSharedAudioBuffer(buffer: SharedAudioBuffer?) {
        // Only stored here. startRtspServer reads it when it builds a v2 server, so the buffer
        // must be set before the start call; a server that is already running is not updated.
        sharedAudioBuffer = buffer
        Log.i("NorriVexMgr", "🔊 setSharedAudioBuffer: id=${System.identityHashCode(buffer)}")
    }

    /**
     * Start RTSP camera server (v1 = FPS-based, v2 = Camera2 + dual surfaces)
     *
     * v1: Uses FPS-based motion detection
     * v2: Uses pixel-based motion detection
     * If v2 fails, v1 is started instead.
     */
    fun startRtspServer(): Boolean {
        Log.i("NorriVexMgr", "startRtspServer() called (useRtspV2=$useRtspV2)")

        // Check if already running (in v2 mode, v1 runs as its fallback)
        if (useRtspV2 && isRtspRunning()) {
            Log.w("NorriVexMgr", "RTSP server already running")
            return true
        }
        if (!useRtspV2 && rtspV1Server?.isRunning() == true) {
            Log.w("NorriVexMgr", "RTSP v1 server already running")
            return true
        }

        // Start v2 (Camera2 + dual surfaces)
        if (useRtspV2) {
            // Stays false on every failure path and on any exception, which is what sends control
            // to the v1 fallback below.
            var success = false

            try {
                Log.i("NorriVexMgr", "Starting RTSP v2 server (Camera2 + dual surfaces)...")
                // A new server object is built on every call that reaches this point.
                rtspV2Server = RtspCameraServer2(hostActivity!!, halitePrefs)

                // Set motion callback
                rtspV2Server?.setMotionCallback(NorriVexCallbackDispatcher(this, 13))

                // Set shared audio buffer (if available)
                sharedAudioBuffer?.let { buffer ->
                    Log.i("NorriVexMgr", "RTSP v2: Setting shared audio buffer (will use 16kHz from wake word mic)")
                    // The buffer is handed over before initialize() runs.
                    rtspV2Server?.setSharedAudioBuffer(buffer)
                } ?: run {
                    Log.i("NorriVexMgr", "RTSP v2: No shared audio buffer available (will use dedicated 44.1kHz mic)")
                }

                // Initialize first
                rtspV2Server?.initialize()

                // Then check if initialization failed
                if (rtspV2Server?.hasFailed() == true) {
                    val error = rtspV2Server?.getFailureReason()
                    Log.e("NorriVexMgr", "RTSP v2 server initialization failed: $error")
                    // Releasing and nulling here leaves no v2 object behind, so isRtspRunning
                    // ignores it and the fallback starts from a clear state.
                    rtspV2Server?.release()
                    rtspV2Server = null
                } else {
                    // Start streaming
                    success = rtspV2Server?.startServer() == true
                    // Motion detection is switched on only after startServer() has returned true.
                    if (success) {
                        Log.i("NorriVexMgr", "RTSP v2 server started: ${rtspV2Server?.getStreamUrl()}")
                        // Enable motion detection (pixel-based)
                        rtspV2Server?.enableMotionDetection()
                        Log.i("NorriVexMgr", "RTSP v2 motion detection enabled (pixel-based)")
                    } else {
                        Log.e("NorriVexMgr", "Failed to start RTSP v2 server: ${rtspV2Server?.getFailureReason()}")
                        rtspV2Server?.release()
                        rtspV2Server = null
                    }
                }
            } catch (e: Exception) {
                Log.e("NorriVexMgr", "Error starting RTSP v2 server: ${e.message}", e)
                // Any exception from construction, setup or start releases the partly built server
                // and leaves success false, so v1 is tried next.
                rtspV2Server?.release()
                rtspV2Server = null
            }

            // If v2 failed, fallback to v1
            if (!success) {
                // Returns whatever v1 reports; for example, when v2 initialization fails, v2 is
                // released, v1 is built headless and this returns true if v1's startServer()
                // succeeds.
                return startRtspV1Server()
            }

            return true
        } else {
            // Start v1 (FPS-based motion detection)
            return startRtspV1Server()
        }
    }

    /**
     * Start RTSP v1 server (FPS-based motion detection)
     */
    fun startRtspV1Server(): Boolean {
        var success = false

        try {
            Log.i("NorriVexMgr", "Starting RTSP v1 server (FPS-based motion detection)...")
            // Same steps as v2, except the server is initialized without a preview and gets no
            // shared audio buffer.
            rtspV1Server = RtspCameraServer(hostActivity!!, halitePrefs)

            // Set motion callback
            rtspV1Server?.setMotionCallback(NorriVexCallbackDispatcher(this, 14))

            // Initialize headless mode (no preview)
            rtspV1Server?.initializeHeadless()

            // Check if initialization failed
            if (rtspV1Server?.hasFailed() == true) {
                val error = rtspV1Server?.getFailureReason()
                Log.e("NorriVexMgr", "RTSP v1 server initialization failed: $error")
                rtspV1Server?.release()
                rtspV1Server = null
                success = false
            } else {
                // Start streaming
                success = rtspV1Server?.startServer() == true
                if (success) {
                    Log.i("NorriVexMgr", "RTSP v1 server started: ${rtspV1Server?.getStreamUrl()}")
                    // Enable motion detection (FPS-based)
                    rtspV1Server?.enableMotionDetection()
                    Log.i("NorriVexMgr", "RTSP v1 motion detection enabled (FPS-based)")
                } else {
                    Log.e("NorriVexMgr", "Failed to start RTSP v1 server: ${rtspV1Server?.getFailureReason()}")
                    rtspV1Server?.release()
                    rtspV1Server = null
                }
            }
        } catch (e: Exception) {
            Log.e("NorriVexMgr", "Error starting RTSP v1 server: ${e.message}", e)
            rtspV1Server?.release()
            rtspV1Server = null
        }

        // True only when startServer() returned true and no exception was thrown.
        return success
    }

    /**
     * The same object is passed to bindService and unbindService; Android matches the two calls by
     * this instance.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast needs the service's binder to be a NorriVexBinder; any other IBinder throws
            // ClassCastException here.
            val binder = service as NorriVexBinder
            apiService = binder.apiService
            apiBound = true

            // The values at connect time are copied over, so a TTS engine that becomes ready later
            // is not seen through this call.
            apiService?.setTts(tts, ttsReady)

            apiService?.setCameraCapture(cameraCapture)

            // The API callbacks, by kind (the helpers return Any?, the router's types are erased)
            val manager = this@NorriVexManager
            // Each callback is a helper holding this manager and an index. Accessor and
            // ValueSupplier helpers back the no-argument callbacks, CallbackDispatcher the
            // one-argument ones, and BinaryDispatcher the two-argument ones. Because the casts are
            // unchecked, a wrong result type shows up only when the service uses the value, as a
            // ClassCastException at that call site.
            apiService?.apply {
                isInScreensaver = NorriVexAccessor(manager, 0) as () -> Boolean
                startScreensaver = NorriVexAccessor(manager, 1) as () -> Unit
                stopSound = NorriVexAccessor(manager, 2) as () -> Unit
                screenOn = NorriVexAccessor(manager, 3) as () -> Unit
                clearCache = NorriVexAccessor(manager, 4) as () -> Unit
                clearWebstorage = NorriVexAccessor(manager, 5) as () -> Unit
                restartApp = NorriVexAccessor(manager, 6) as () -> Unit
                lockKiosk = NorriVexAccessor(manager, 7) as () -> Unit
                unlockKiosk = NorriVexAccessor(manager, 8) as () -> Unit
                isKioskLocked = NorriVexAccessor(manager, 9) as () -> Boolean
                stopScreensaver = NorriVexAccessor(manager, 10) as () -> Unit
                triggerMotion = NorriVexAccessor(manager, 10) as () -> Unit
                lockAppExitEnabled = NorriVexAccessor(manager, 11) as () -> Boolean
                lockSettingsEnabled = NorriVexAccessor(manager, 12) as () -> Boolean
                clearPin = NorriVexAccessor(manager, 13) as () -> Unit
                getPinStatus = NorriVexAccessor(manager, 14) as () -> Boolean
                startRtspStream = NorriVexAccessor(manager, 15) as () -> Boolean
                getAmbientLight = NorriVexAccessor(manager, 16) as () -> Int
                stopRtspStream = NorriVexAccessor(manager, 17) as () -> Unit
                isRtspStreaming = NorriVexAccessor(manager, 18) as () -> Boolean
                getRtspStreamUrl = NorriVexAccessor(manager, 19) as () -> String
                getRtspClientCount = NorriVexAccessor(manager, 20) as () -> Int
                getRtspConfig = NorriVexAccessor(manager, 21) as () -> RtspConfig
                getDarkMode = NorriVexAccessor(manager, 22) as () -> Boolean
                isScreenOn = NorriVexAccessor(manager, 23) as () -> Boolean
                getScreensaverMode = NorriVexAccessor(manager, 24) as () -> String
                getPhotoSource = NorriVexAccessor(manager, 25) as () -> String
                getHaMediaFolder = NorriVexAccessor(manager, 26) as () -> String
                getDeviceName = NorriVexAccessor(manager, 27) as () -> String
                loadStartUrl = NorriVexAccessor(manager, 28) as () -> Unit
                getCurrentUrl = NorriVexAccessor(manager, 29) as () -> String
                // Indices start again at 0 for each helper class, so an index only means something
                // together with its class.
                getScreenBrightness = NorriVexValueSupplier(manager, 0) as () -> Int
                getStartUrl = NorriVexValueSupplier(manager, 1) as () -> String
                stopTextToSpeech = NorriVexValueSupplier(manager, 2) as () -> Unit
                screenOff = NorriVexValueSupplier(manager, 3) as () -> Unit
                toForeground = NorriVexValueSupplier(manager, 4) as () -> Unit
                playSound = NorriVexCallbackDispatcher(manager, 0) as (String) -> Unit
                startApplication = NorriVexCallbackDispatcher(manager, 1) as (String) -> Boolean
                getCamshotCallback = NorriVexCallbackDispatcher(manager, 2) as ((ByteArray?) -> Unit) -> Unit
                setPin = NorriVexCallbackDispatcher(manager, 3) as (String) -> Boolean
                setRtspFps = NorriVexCallbackDispatcher(manager, 4) as (Int) -> Unit
                setRtspBitrate = NorriVexCallbackDispatcher(manager, 5) as (Int) -> Unit
                setDarkMode = NorriVexCallbackDispatcher(manager, 6) as (Boolean) -> Boolean
                setScreensaverMode = NorriVexCallbackDispatcher(manager, 7) as (String) -> Boolean
                loadUrl = NorriVexCallbackDispatcher(manager, 8) as (String) -> Unit
                setPhotoSource = NorriVexCallbackDispatcher(manager, 9) as (String) -> Boolean
                setHaMediaFolder = NorriVexCallbackDispatcher(manager, 10) as (String) -> Boolean
                getAudioVolume = NorriVexCallbackDispatcher(manager, 11) as (Int) -> Int
                setScreenBrightness = NorriVexCallbackDispatcher(manager, 12) as (Int) -> Unit
                textToSpeech = NorriVexCallbackDispatcher(manager, 15) as (String) -> Unit
                // The two-argument callbacks are the only ones built from
                // NorriVexBinaryDispatcher.
                setOverlayMessage = NorriVexBinaryDispatcher(manager, 0) as (String, Int) -> Unit
                setRtspResolution = NorriVexBinaryDispatcher(manager, 1) as (Int, Int) -> Unit
                setAudioVolume = NorriVexBinaryDispatcher(manager, 2) as (Int, Int) -> Unit
            }

            Log.i("NorriVexMgr", "API service connected")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // apiBound is left true here, so stopNorriVexApi still unbinds after an unexpected
            // disconnect.
            apiService = null
            Log.i("NorriVexMgr", "API service disconnected")
        }
    }

    /**
     * Start the Fully Kiosk API service
     */
    fun startNorriVexApi() {
        // With the API disabled, neither the camera setup nor the service start happens.
        if (!halitePrefs.apiEnabled) {
            Log.i("NorriVexMgr", "API disabled in preferences, not starting service")
            return
        }

        Log.i("NorriVexMgr", "Starting Fully Kiosk API service")

        // Initialize CameraCaptureManager if needed
        // IMPORTANT: Skip if RTSP enabled (both would compete for camera access)
        if (cameraCapture == null && !halitePrefs.rtspEnabled) {
            // CameraX-based photo capture for NorriVex API
            cameraCapture = CameraCaptureManager(hostActivity, activity)
            // Setup runs only for a capture manager that is not yet initialized.
            if (!cameraCapture!!.isInitialized) {
                Log.i("CameraCaptureManager", "Initializing camera capture")

                // Create executor for camera operations
                cameraCapture!!.executor = Executors.newSingleThreadExecutor()

                // Get CameraProvider
                val cameraProviderFuture = ProcessCameraProvider.getInstance(hostActivity!!)

                // Capture reference for lambda
                val captureRef = cameraCapture!!

                // Wait for camera provider and bind camera
                cameraProviderFuture.addListener({
                    try {
                        // A null PreviewView sets up capture without any preview, matching
                        // on-demand capture.
                        captureRef.setup(captureRef.executor!!, null as PreviewView?, cameraProviderFuture)

                        // Check if setup failed
                        if (captureRef.hasFailed()) {
                            val error = captureRef.getFailureReason() ?: "Unknown error"
                            Log.e("CameraCaptureManager", "Camera setup failed: $error")
                            return@addListener
                        }

                        Log.i("CameraCaptureManager", "Camera provider and useCase initialized")
                        Log.i("CameraCaptureManager", "Camera capture ready for on-demand capture")

                    } catch (e: Exception) {
                        Log.e("CameraCaptureManager", "Error setting up camera: ${e.message}", e)
                        // The destroyed instance stays in cameraCapture until stopNorriVexApi
                        // clears it.
                        captureRef.destroy()
                    }
                }, ContextCompat.getMainExecutor(hostActivity))
            }
        } else if (halitePrefs.rtspEnabled) {
            Log.i("NorriVexMgr", "Skipping CameraCaptureManager - RTSP enabled (needs camera)")
        }

        val serviceIntent = Intent(hostActivity!!, NorriVexApiService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a service started this way has to call startForeground soon after
            // it starts, or the system stops it.
            ContextCompat.startForegroundService(hostActivity, serviceIntent)
        } else {
            hostActivity.startService(serviceIntent)
        }
        // BIND_AUTO_CREATE creates the service if it is not running. The connection arrives
        // asynchronously, so apiService is still null when this method returns.
        hostActivity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * A null field is skipped, so calling this with no server running only clears the fields.
     */
    fun stopRtspServers() {
        // Stop v2 server
        rtspV2Server?.let {
            Log.i("NorriVexMgr", "Stopping RTSP v2 server")
            it.release()
        }
        rtspV2Server = null

        // Stop v1 server
        rtspV1Server?.let {
            Log.i("NorriVexMgr", "Stopping RTSP v1 server")
            it.release()
        }
        rtspV1Server = null
    }

    /**
     * Stop the Fully Kiosk API service and release TTS, media, camera and RTSP resources
     */
    fun stopNorriVexApi() {
        Log.i("NorriVexMgr", "Stopping Fully Kiosk API service")

        // Guarded by apiBound because unbindService throws IllegalArgumentException for a
        // connection that is not registered; any remaining exception is only logged.
        if (apiBound) {
            try {
                hostActivity!!.unbindService(serviceConnection)
            } catch (e: Exception) {
                Log.e("NorriVexMgr", "Error unbinding service: ${e.message}")
            }
            apiBound = false
        }
        // Called whether or not the service was bound, because startNorriVexApi also started it. A
        // service that is both started and bound is destroyed only after it is unbound and
        // stopped.
        hostActivity!!.stopService(Intent(hostActivity, NorriVexApiService::class.java))
        apiService = null

        // stop() halts any current speech before shutdown() frees the engine. Resetting ttsReady
        // means a later connection hands over no ready engine.
        tts?.stop()
        tts?.shutdown()
        tts = null
        ttsReady = false

        try {
            // stop() is called only while playing. release() then runs either way, and the try
            // keeps a failure here from skipping the camera and RTSP cleanup below.
            mediaPlayer?.let {
                if (it.isPlaying) {
                    it.stop()
                }
                it.release()
            }
            mediaPlayer = null
        } catch (e: Exception) {
            Log.e("NorriVexMgr", "Error releasing MediaPlayer: ${e.message}")
        }

        // The capture manager is destroyed before the RTSP servers are released.
        cameraCapture?.destroy()
        cameraCapture = null

        stopRtspServers()
    }
}
