package com.qualario.Dashie.norrivex

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager
import android.speech.tts.TextToSpeech
import android.util.Log
import api.ServiceHolder
import app.norrivex.CameraCaptureManager
import app.norrivex.NorriVexApiRouter
import app.norrivex.NorriVexBinder
import app.norrivex.RtspConfig
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.halite.HalitePreferences

/**
 * Foreground service that runs the kiosk HTTP API (NorriVexApiRouter on port 2323). The router
 * calls the callbacks below; NorriVexManager hands them over when it binds.
 */
class NorriVexApiService : Service() {
    private var router: NorriVexApiRouter? = null
    private var tts: TextToSpeech? = null
    private var ttsReady = false
    private var cameraCapture: CameraCaptureManager? = null
    var powerManager: PowerManager? = null
    var screenWakeLock: PowerManager.WakeLock? = null

    // Kiosk
    var lockKiosk: (() -> Unit)? = null
    var unlockKiosk: (() -> Unit)? = null
    var setPin: ((String) -> Boolean)? = null
    var clearPin: (() -> Unit)? = null
    var getPinStatus: (() -> Boolean)? = null
    var isKioskLocked: (() -> Boolean)? = null
    var lockAppExitEnabled: (() -> Boolean)? = null
    var lockSettingsEnabled: (() -> Boolean)? = null

    // Display
    var screenOn: (() -> Unit)? = null
    var screenOff: (() -> Unit)? = null
    var toForeground: (() -> Unit)? = null
    /**
     * Both screenOn and isScreenOn would get a JVM setter named setScreenOn. This name keeps the
     * two apart.
     */
    @set:JvmName("setIsScreenOn")
    var isScreenOn: (() -> Boolean)? = null
    var getScreenBrightness: (() -> Int)? = null
    var setScreenBrightness: ((Int) -> Unit)? = null
    var getAmbientLight: (() -> Int)? = null
    var clearCache: (() -> Unit)? = null
    var clearWebstorage: (() -> Unit)? = null
    var loadUrl: ((String) -> Unit)? = null
    var loadStartUrl: (() -> Unit)? = null
    var getCurrentUrl: (() -> String)? = null
    var getStartUrl: (() -> String)? = null
    var getDeviceName: (() -> String)? = null
    var setOverlayMessage: ((String, Int) -> Unit)? = null
    var getDarkMode: (() -> Boolean)? = null
    var setDarkMode: ((Boolean) -> Boolean)? = null

    // Screensaver and motion
    var startScreensaver: (() -> Unit)? = null
    var stopScreensaver: (() -> Unit)? = null
    var isInScreensaver: (() -> Boolean)? = null
    var getScreensaverMode: (() -> String)? = null
    var setScreensaverMode: ((String) -> Boolean)? = null
    var getPhotoSource: (() -> String)? = null
    var setPhotoSource: ((String) -> Boolean)? = null
    var getHaMediaFolder: (() -> String)? = null
    var setHaMediaFolder: ((String) -> Boolean)? = null
    var triggerMotion: (() -> Unit)? = null

    // Audio
    var textToSpeech: ((String) -> Unit)? = null
    var stopTextToSpeech: (() -> Unit)? = null
    var playSound: ((String) -> Unit)? = null
    var stopSound: (() -> Unit)? = null
    var setAudioVolume: ((Int, Int) -> Unit)? = null
    var getAudioVolume: ((Int) -> Int)? = null

    // App control
    var startApplication: ((String) -> Boolean)? = null
    var restartApp: (() -> Unit)? = null

    // Camera and RTSP
    var getCamshotCallback: (((ByteArray?) -> Unit) -> Unit)? = null
    var startRtspStream: (() -> Boolean)? = null
    var stopRtspStream: (() -> Unit)? = null
    var isRtspStreaming: (() -> Boolean)? = null
    var getRtspStreamUrl: (() -> String)? = null
    var getRtspClientCount: (() -> Int)? = null
    var getRtspConfig: (() -> RtspConfig)? = null
    var setRtspResolution: ((Int, Int) -> Unit)? = null
    var setRtspFps: ((Int) -> Unit)? = null
    var setRtspBitrate: ((Int) -> Unit)? = null

    override fun onCreate() {
        super.onCreate()
        // Each callback stays null until the binder client sets it.
        powerManager = getSystemService(POWER_SERVICE) as? PowerManager
        val channel = NotificationChannel("norrivex_api", "Kiosk API", NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        val notification = Notification.Builder(this, "norrivex_api")
            .setContentTitle("Kiosk API running on port 2323")
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .build()
        // Must run before the server starts, right after the channel "norrivex_api" is created.
        // The notification id happens to equal the port.
        startForeground(2323, notification)
        // The API password is read once here. A later change takes effect only when the service is
        // created again.
        router = NorriVexApiRouter(this, HalitePreferences(this).apiPassword, ServiceHolder(this)).also { it.startServer() }
    }

    override fun onBind(intent: Intent?): IBinder = NorriVexBinder(this)

    override fun onDestroy() {
        router?.stopServer()
        router = null
        // release() on a lock that isn't held throws, hence the isHeld check.
        screenWakeLock?.let { if (it.isHeld) it.release() }
        Log.i("NorriVexService", "API service destroyed")
        super.onDestroy()
    }

    fun setTts(tts: TextToSpeech?, ready: Boolean) {
        this.tts = tts
        ttsReady = ready
    }

    fun setCameraCapture(capture: CameraCaptureManager?) {
        cameraCapture = capture
    }

    fun bringToForeground() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK is required to start an activity from a Service context. REORDER_TO_FRONT
        // brings an existing MainActivity forward instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }
}
