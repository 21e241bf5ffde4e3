/*
 * Exposes native device, voice, settings and token functions to JavaScript running in a WebView;
 * each @JavascriptInterface method can be called from the page. JavaScript calls arrive on a
 * WebView bridge thread, not the main thread. So methods that change UI, activity or voice state
 * wrap their arguments in small task objects and hand them to webView.post or runOnUiThread. Query
 * methods read state directly from the device-control coordinator, from the voice coordinator
 * reached through the app controller, or from system services, and return plain values or JSON
 * strings. Stored tokens and display flags live in a lazily built HaPrefs, with the activity's
 * halitePrefs as a fallback source. setConfiguredUrl, resetSetup and isUrlConfigAllowed treat a
 * null halitePrefs as URL configuration being off.
 */
package app.bridge

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.core.content.edit
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.wifi.WifiSetupActivity
import app.control.BrightnessTask
import app.control.DeviceControlsCoordinator
import app.control.IndexedTask
import app.control.SettingsActionTask
import app.control.StateChangeTask
import app.resources2.ActivityActionRunnable
import core.AppController
import app.resources2.CallbackRunnable
import wakeword.Detector
import app.settings.AppPreferences
import holder.ActivityHolder
import logging.AppLog
import androidx.core.content.ContextCompat
import prefs.HaPrefs
import tasks.IntArgTask
import util.DeviceUtils
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

/**
 * JavaScript bridge object exposed to the WebView.
 * Provides native functionality to the web dashboard.
 */
class JsBridge(
    val activity: MainActivity,
    val webView: WebView,
    val voiceController: AppController,
    val deviceControls: DeviceControlsCoordinator,
    val appController: AppController,
    val activityHolder: ActivityHolder
) {

    // Prefs are created lazily on first use
    val prefsHolder = lazy {
        // Kotlin's lazy defaults to synchronized mode, so two bridge calls racing on first use
        // still get a single HaPrefs instance.
        HaPrefs(activity)
    }

    /**
     * Every preference-reading method below goes through this accessor, so HaPrefs is only built
     * once one of them is first called.
     */
    fun getPrefs(): HaPrefs = prefsHolder.value

    // ===== HALITE API =====

    @android.webkit.JavascriptInterface
    fun changeWakeWord(modelName: String, gain: Float) {
        // The change is posted so it runs on the WebView's UI thread rather than the bridge
        // thread. The task gets the bridge itself plus the model name and gain.
        webView.post(ModelChangeTask(this, modelName, gain))
    }

    /**
     * When halitePrefs is null this only logs a warning: nothing is stored and nothing is posted.
     */
    @android.webkit.JavascriptInterface
    fun setConfiguredUrl(url: String) {
        val activity = appController.activity
        if (activity.halitePrefs == null) {
            Log.w("DashieJSBridge", "setConfiguredUrl called but URL config not allowed")
            return
        }
        Log.i("DashieJSBridge", "🔧 Halite: Setting new URL: $url")
        // The !! is covered by the null check above. The preference is written on the calling
        // thread, before the posted task runs.
        activity.halitePrefs!!.haUrl = url
        // The posted StringTask gets the same URL with selector 3, and it runs only after the
        // preference already holds the new value.
        webView.post(StringTask(this, url, 3))
    }

    @android.webkit.JavascriptInterface
    fun getConfiguredUrl(): String {
        val halitePrefs = appController.activity.halitePrefs
        if (halitePrefs != null) {
            return halitePrefs.haUrl
        }
        // This fixed address is returned whenever halitePrefs is null. getAppVersionInfo reports
        // the same literal as its baseUrl.
        return "http://homeassistant.local:8123"
    }

    /**
     * Uses the same null guard as setConfiguredUrl. Clears isSetupComplete synchronously, then
     * queues VoiceCoordinatorTask selector 13.
     */
    @android.webkit.JavascriptInterface
    fun resetSetup() {
        val activity = appController.activity
        if (activity.halitePrefs == null) {
            Log.w("DashieJSBridge", "resetSetup called but URL config not allowed")
            return
        }
        Log.i("DashieJSBridge", "🔧 Halite: Resetting setup")
        activity.halitePrefs!!.isSetupComplete = false
        webView.post(VoiceCoordinatorTask(this, 13, 0.toByte()))
    }

    /**
     * Unlike resetSetup, this has no halitePrefs guard and always queues VoiceCoordinatorTask
     * selector 10.
     */
    @android.webkit.JavascriptInterface
    fun openUrlSetup() {
        Log.i("DashieJSBridge", "🔧 Halite: Opening URL setup")
        webView.post(VoiceCoordinatorTask(this, 10, 0.toByte()))
    }

    /**
     * This is the same null test that gates setConfiguredUrl and resetSetup, so the page can check
     * it before calling either.
     */
    @android.webkit.JavascriptInterface
    fun isUrlConfigAllowed(): Boolean {
        return appController.activity.halitePrefs != null
    }

    /**
     * Returns to JavaScript at once with no result. The request id and the bridge reference are
     * handed to the worker instead.
     */
    @android.webkit.JavascriptInterface
    fun callHAProxy(requestId: String, url: String, token: String, method: String, jsonBody: String?) {
        Log.i("DashieJSBridge", "🏠 callHAProxy: $method $url (requestId: $requestId)")
        // Each call starts its own Thread; there is no pooling or queueing between concurrent
        // proxy requests.
        Thread(HaProxyRequest(url, method, token, jsonBody, requestId, this)).start()
    }

    @android.webkit.JavascriptInterface
    fun isHAProxyAvailable(): Boolean {
        // Always true, whatever the device state.
        return true
    }

    /**
     * Looks up the activity through the holder, not the constructor's activity field, and queues
     * ActivityActionRunnable selector 3 on that activity's UI thread. softRestartApp follows the
     * same path with selector 5.
     */
    @android.webkit.JavascriptInterface
    fun restartApp() {
        Log.i("DashieJSBridge", "🔄 restartApp() called from JavaScript")
        val mainActivity = activityHolder.target as MainActivity
        Log.i(mainActivity.logTag, "🔄 performRestartApp() - restarting app...")
        mainActivity.runOnUiThread(ActivityActionRunnable(mainActivity, 3))
    }

    @android.webkit.JavascriptInterface
    fun softRestartApp() {
        Log.i("DashieJSBridge", "🔄 softRestartApp() called from JavaScript")
        val mainActivity = activityHolder.target as MainActivity
        Log.i(mainActivity.logTag, "🔄 performSoftRestartApp() - recreating activity...")
        mainActivity.runOnUiThread(ActivityActionRunnable(mainActivity, 5))
    }

    /**
     * Posts pitch and rate together with the text. Plain speak() posts a StringTask with selector
     * 4 instead.
     */
    @android.webkit.JavascriptInterface
    fun speakWithParams(text: String, pitch: Float, rate: Float) {
        webView.post(SpeakWithParamsTask(this, text, pitch, rate))
    }

    /**
     * Get device timezone (IANA format)
     * @return Device timezone (e.g., "America/New_York")
     */
    @android.webkit.JavascriptInterface
    fun getDeviceTimezone(): String {
        // The also block only logs the id and returns it unchanged.
        return TimeZone.getDefault().id.also {
            Log.d("SettingsLauncher", "🕐 getDeviceTimezone(): $it")
        }
    }

    /**
     * Get Home Assistant token info including refresh token and timestamp.
     *
     * @return JSON string with: hasToken, tokenLength, hasRefreshToken, baseUrl, tokenTimestamp
     */
    @android.webkit.JavascriptInterface
    fun getHaTokenInfo(): String {
        // hasToken and tokenLength each reread preferences through hasHaToken and getHaToken, and
        // both of those fall back to halitePrefs. Only the token's length goes into the JSON,
        // never the token itself.
        val hasToken = hasHaToken()
        val tokenLength = getHaToken().length
        val hasRefreshToken = getHaRefreshToken().isNotEmpty()
        val baseUrl = getHaBaseUrl()
        // Read straight from HaPrefs with no Halite fallback, and 0 when the key is absent.
        // clearHaTokens removes this key.
        val tokenTimestamp = getPrefs().prefs.getLong("ha_token_timestamp", 0)

        // JSONObject built from a Map keeps booleans and numbers as JSON types. tokenTimestamp
        // stays a Long.
        val json = org.json.JSONObject(mapOf(
            "hasToken" to hasToken,
            "tokenLength" to tokenLength,
            "hasRefreshToken" to hasRefreshToken,
            "baseUrl" to baseUrl,
            "tokenTimestamp" to tokenTimestamp
        ))
        return json.toString()
    }

    /**
     * Enable kiosk mode
     */
    @android.webkit.JavascriptInterface
    fun enableKioskMode() {
        Log.i("DashieJSBridge", "📱 enableKioskMode() called from JavaScript")
        // Queues VoiceCoordinatorTask selector 5; disableKioskMode below uses selector 7 on the
        // same path.
        webView.post(VoiceCoordinatorTask(this, 5, 0.toByte()))
    }

    /**
     * Disable kiosk mode
     */
    @android.webkit.JavascriptInterface
    fun disableKioskMode() {
        Log.i("DashieJSBridge", "📱 disableKioskMode() called from JavaScript")
        webView.post(VoiceCoordinatorTask(this, 7, 0.toByte()))
    }

    /**
     * Check if kiosk mode is currently enabled
     *
     * @return true on Android 11+, otherwise whether the fullscreen flag is set
     */
    @android.webkit.JavascriptInterface
    fun isKioskModeEnabled(): Boolean {
        // Uses the holder's activity, not the constructor's activity field.
        val mainActivity = activityHolder.target as MainActivity
        val immersiveController = mainActivity.immersiveModeController

        // On API 30 (R) and above this is true regardless of window state. Below that, it tests
        // the FULLSCREEN bit of the decor view flags: for example, flags 0x4 give true and 0 gives
        // false.
        @Suppress("DEPRECATION")
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ||
            (immersiveController.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN) != 0
    }

    /**
     * Check if running on a tablet
     */
    @JavascriptInterface
    fun isTablet(): Boolean {
        return DeviceUtils.isTablet(activityHolder.target as MainActivity)
    }

    /**
     * Exit the app safely
     */
    @JavascriptInterface
    fun exitApp() {
        val mainActivity = activityHolder.target as MainActivity
        val tag = mainActivity.logTag
        Log.i(tag, "🚪 Exiting app safely")
        // Any exception from leaving lock task mode is swallowed, so finishAffinity still runs.
        try {
            mainActivity.stopLockTask()
            Log.i(tag, "🚪 Screen pinning stopped for exit")
        } catch (_: Exception) {
            // Ignore cleanup errors
        }
        // finishAffinity finishes this activity and the activities below it in the current task
        // that share its affinity.
        mainActivity.finishAffinity()
    }

    /**
     * Get app version name
     * @return Version name string
     */
    @JavascriptInterface
    fun getAppVersion(): String {
        val context: Context = activity
        return try {
            // Flags 0 ask for basic package info only.
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // A null versionName is reported as "unknown", the same string returned when the
            // lookup throws.
            val versionName = pInfo.versionName ?: "unknown"
            Log.i("DashieJSBridge", "📱 App version: $versionName")
            versionName
        } catch (e: Exception) {
            AppLog.log("Error getting app version: ", e.message, "DashieJSBridge")
            "unknown"
        }
    }

    /**
     * Get detailed app version info (versionCode and versionName)
     * @return JSON string with versionName, versionCode, packageName, environment and baseUrl
     */
    @JavascriptInterface
    fun getAppVersionInfo(): String {
        val context: Context = activity
        return try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val versionName = pInfo.versionName ?: "unknown"
            // longVersionCode exists from API 28 (P). Older devices widen the deprecated int
            // versionCode, so the JSON always carries a Long.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                pInfo.versionCode.toLong()
            }

            // environment and baseUrl are fixed literals, not read from preferences. This baseUrl
            // can therefore differ from what getHaBaseUrl or getConfiguredUrl return.
            val json = org.json.JSONObject(mapOf(
                "versionName" to versionName,
                "versionCode" to versionCode,
                "packageName" to context.packageName,
                "environment" to "halite",
                "baseUrl" to "http://homeassistant.local:8123"
            ))
            json.toString()
        } catch (e: Exception) {
            Log.e("DashieJSBridge", "Error getting app version info: ${e.message}")
            "{\"error\": \"${e.message}\"}"
        }
    }

    /**
     * Get boot settings
     * @return JSON with startOnBoot and launchOnWake values
     */
    @JavascriptInterface
    fun getBootSettings(): String {
        // When halitePrefs is null, a new HalitePreferences over the activity is built for this
        // call only. setStartOnBoot, getStartOnBoot, setLaunchOnWake and getLaunchOnWake repeat
        // this pattern.
        val halitePrefs = (appController.activity.halitePrefs ?: HalitePreferences(activity))

        val json = org.json.JSONObject(mapOf(
            "startOnBoot" to halitePrefs.startOnBoot,
            "launchOnWake" to halitePrefs.launchOnWake
        ))
        return json.toString()
    }

    // ===== Brightness =====

    @android.webkit.JavascriptInterface
    fun getBrightness(): Int {
        // Level on the brightness manager's own scale. brightnessUp and brightnessDown treat it as
        // 0..10.
        return deviceControls.brightnessManager.getLevel()
    }

    @android.webkit.JavascriptInterface
    fun setBrightness(brightness: Int) {
        // IndexedTask selector 0 means brightness here (setVolume passes 1). The value is passed
        // on unclamped, unlike brightnessUp and brightnessDown.
        val brightnessTask = IndexedTask(deviceControls,
                        brightness,
                            0
                        )
        deviceControls.activity.runOnUiThread(brightnessTask)
    }

    @android.webkit.JavascriptInterface
    fun brightnessUp(): Int {
        // Runs synchronously on the bridge thread rather than through a posted task, unlike
        // setBrightness.
        val brightnessManager = deviceControls.brightnessManager
        val level = brightnessManager.getLevel()
        // One step up, clamped to 0..10: level 7 becomes 8. At 10 the result stays 10, and
        // setBrightnessLevel is still called.
        val newLevel = (level + 1).coerceIn(0, 10)
        brightnessManager.setBrightnessLevel(newLevel)
        Log.i("BrightnessManager", "🔆 brightnessUp(): level $level -> $newLevel")
        return newLevel
    }

    @android.webkit.JavascriptInterface
    fun brightnessDown(): Int {
        val brightnessManager = deviceControls.brightnessManager
        val level = brightnessManager.getLevel()
        // One step down with the same clamp: level 0 stays 0 and is rewritten.
        val newLevel = (level - 1).coerceIn(0, 10)
        brightnessManager.setBrightnessLevel(newLevel)
        Log.i("BrightnessManager", "🔆 brightnessDown(): level $level -> $newLevel")
        return newLevel
    }

    @android.webkit.JavascriptInterface
    fun canWriteSettings(): Boolean {
        // Settings.System.canWrite reports whether the app may modify system settings, which
        // includes screen brightness.
        return Settings.System.canWrite(deviceControls.brightnessManager.context)
    }

    @android.webkit.JavascriptInterface
    fun requestWriteSettingsPermission() {
        // Each settings-opening method in this class reuses SettingsActionTask with its own
        // selector; this one passes 6.
        deviceControls.activity.runOnUiThread(SettingsActionTask(deviceControls,
                                                   6))
    }

    @android.webkit.JavascriptInterface
    fun setAutoBrightness(enabled: Boolean) {
        // The argument order here differs from IndexedTask: the state comes first, then selector
        // 0, then the coordinator.
        deviceControls.activity.runOnUiThread(
            StateChangeTask(enabled,
                            0,
                            deviceControls))
    }

    @android.webkit.JavascriptInterface
    fun getBrightnessInfo(): String {
        val resolver = deviceControls.brightnessManager.contentResolver
        return try {
            // getInt without a default throws SettingNotFoundException when the key is missing,
            // which sends control to the fixed fallback JSON below.
            val rawValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS)
            // A missing mode setting defaults to manual, so isAuto is then false.
            val isAuto = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
            // Maps the raw 0..255 value onto 0..10. Raw 128 gives 1280/255 ≈ 5.02, which rounds to
            // 5; raw 255 gives 10. The clamp guards values outside the expected range.
            val brightness = Math.round(rawValue * 10.0f / 255).coerceIn(0, 10)
            org.json.JSONObject(mapOf(
                "brightness" to brightness,
                "isAuto" to isAuto,
                "rawValue" to rawValue,
                "maxValue" to 255
            )).toString()
        } catch (e: Exception) {
            // The fallback reports mid-scale values (level 5, raw 128) instead of failing the
            // JavaScript call.
            AppLog.log("🔆 getBrightnessInfo() error: ", e.message, "BrightnessManager")
            "{\"brightness\": 5, \"isAuto\": false, \"rawValue\": 128, \"maxValue\": 255}"
        }
    }

    // ===== Volume =====

    @android.webkit.JavascriptInterface
    fun getVolume(): Int {
        return deviceControls.volumeManager.getLevel()
    }

    @android.webkit.JavascriptInterface
    fun setVolume(volume: Int) {
        // Same task type as setBrightness but with selector 1. The level is passed through
        // unclamped.
        val volumeTask = IndexedTask(deviceControls,
                            volume,
                                1
                        )
        deviceControls.activity.runOnUiThread(volumeTask)
    }

    @android.webkit.JavascriptInterface
    fun volumeUp(steps: Int): Int {
        // Works directly on STREAM_MUSIC from the bridge thread, converting device steps to a
        // 0..10 level and back.
        val audioManager = deviceControls.volumeManager.audioManager
        val maxSteps = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentStep = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // With max 15 and current 9: 90/15 = 6.0, so level 6. A stream reporting max 0 is treated
        // as level 0, which avoids dividing by zero.
        val level = if (maxSteps > 0) Math.round(currentStep * 10.0f / maxSteps) else 0
        val newLevel = (level + steps).coerceIn(0, 10)
        // maxSteps * newLevel is an Int product before the float division. Max 15 with level 8
        // gives 120/10 = 12.0, so step 12.
        val newStep = Math.round(maxSteps * newLevel / 10.0f)
        // Flags 0 set the volume without showing the system volume UI or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newStep, 0)
        Log.i("VolumeManager", "🔊 volumeUp($steps): level $level -> $newLevel (step $currentStep -> $newStep)")
        // Returns the new 0..10 level, not the stream step. A negative steps argument lowers the
        // volume.
        return newLevel
    }

    @android.webkit.JavascriptInterface
    fun volumeDown(steps: Int): Int {
        val audioManager = deviceControls.volumeManager.audioManager
        val maxSteps = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentStep = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val level = if (maxSteps > 0) Math.round(currentStep * 10.0f / maxSteps) else 0
        // Mirrors volumeUp. Max 15 with current 9 and steps 3 gives level 6 - 3 = 3.
        val newLevel = (level - steps).coerceIn(0, 10)
        // 15 * 3 = 45 and 45/10 = 4.5; Math.round rounds halves up, so the stream is set to step
        // 5.
        val newStep = Math.round(maxSteps * newLevel / 10.0f)
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newStep, 0)
        Log.i("VolumeManager", "🔊 volumeDown($steps): level $level -> $newLevel (step $currentStep -> $newStep)")
        return newLevel
    }

    @android.webkit.JavascriptInterface
    fun isMuted(): Boolean {
        return deviceControls.volumeManager.isMuted()
    }

    @android.webkit.JavascriptInterface
    fun toggleMute(): Boolean {
        // Returns the mute state after the call: false after unmuting, true after muting.
        val volumeManager = deviceControls.volumeManager
        if (volumeManager.isMuted()) {
            // Unmuting goes through the volume manager, while muting below calls AudioManager
            // directly. Both happen on the calling thread, whereas mute() and unmute() post
            // SettingsActionTask selectors 2 and 3.
            volumeManager.unmute()
            return false
        }
        // ADJUST_MUTE with flags 0 mutes the music stream without showing volume UI.
        volumeManager.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
        Log.i("VolumeManager", "🔇 Audio muted")
        return true
    }

    @android.webkit.JavascriptInterface
    fun mute() {
        deviceControls.activity.runOnUiThread(SettingsActionTask(deviceControls,
                                                   2))
    }

    @android.webkit.JavascriptInterface
    fun unmute() {
        deviceControls.activity.runOnUiThread(SettingsActionTask(deviceControls,
                                                   3))
    }

    @android.webkit.JavascriptInterface
    fun getVolumeInfo(): String {
        val volumeManager = deviceControls.volumeManager
        val audioManager = volumeManager.audioManager
        val currentStep = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxSteps = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Same step-to-level mapping as volumeUp: max 15 with current 9 reports volume 6.
        val volume = if (maxSteps > 0) Math.round(currentStep * 10.0f / maxSteps) else 0
        return org.json.JSONObject(mapOf(
            "volume" to volume,
            "muted" to volumeManager.isMuted(),
            "currentStep" to currentStep,
            "maxSteps" to maxSteps
        )).toString()
    }

    // ===== WiFi =====

    @android.webkit.JavascriptInterface
    fun isConnectedToInternet(): Boolean {
        // The coordinator's primaryService is cast to ConnectivityManager; getWifiStatus casts its
        // secondaryService to WifiManager.
        val manager = deviceControls.connectivity.primaryService as ConnectivityManager
        val activeNetwork = manager.activeNetwork
        if (activeNetwork != null) {
            val capabilities = manager.getNetworkCapabilities(activeNetwork)
            if (capabilities != null) {
                // Requires both INTERNET and VALIDATED. A network the system has not yet verified
                // as reaching the internet reports false.
                val connected = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                Log.d("ConnectivityManager", "📶 isConnectedToInternet(): $connected")
                return connected
            }
        }
        // Reached when there is no active network or it has no capabilities.
        return false
    }

    @android.webkit.JavascriptInterface
    @Throws(JSONException::class)
    fun getWifiStatus(): String {
        val connectivity = deviceControls.connectivity
        val status = org.json.JSONObject()
        val wifiManager = connectivity.secondaryService as WifiManager
        status.put("wifiEnabled", wifiManager.isWifiEnabled)
        val connectivityManager = connectivity.primaryService as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = if (activeNetwork != null) {
            connectivityManager.getNetworkCapabilities(activeNetwork)
        } else {
            null
        }
        // Unlike isConnectedToInternet, this checks only VALIDATED on whatever network is active.
        // It can therefore be true over a non-Wi-Fi transport even when ssid is null.
        status.put("connected", capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false)
        @Suppress("DEPRECATION")
        val connectionInfo = wifiManager.connectionInfo
        // Android wraps decodable SSIDs in double quotes; they are stripped so the page gets the
        // bare name.
        val ssid = connectionInfo?.ssid?.replace("\"", "")
        // Android reports the placeholder "<unknown ssid>" when it cannot give the real name. That
        // case, like a null connectionInfo, produces a JSON null ssid.
        if (connectionInfo != null && ssid != null && ssid != "<unknown ssid>") {
            status.put("ssid", ssid)
            // signalStrength and rssi are only added when an ssid is known and rssi is not -127.
            // Otherwise both keys are absent from the JSON.
            if (connectionInfo.rssi != -127) {
                @Suppress("DEPRECATION")
                status.put("signalStrength", WifiManager.calculateSignalLevel(connectionInfo.rssi, 5))
                status.put("rssi", connectionInfo.rssi)
            }
        } else {
            // Writes an explicit JSON null, so the ssid key is always present even without a
            // network name.
            status.put("ssid", org.json.JSONObject.NULL)
        }
        Log.d("ConnectivityManager", "📶 getWifiStatus(): $status")
        return status.toString()
    }

    @android.webkit.JavascriptInterface
    fun openWifiSettings() {
        deviceControls.activity.runOnUiThread(SettingsActionTask(deviceControls,
                                                   0))
    }

    @android.webkit.JavascriptInterface
    fun openWifiSetup() {
        Log.i("DashieJSBridge", "📶 Opening WiFi setup activity")
        val context = activityHolder.target as MainActivity
        // Starts the activity straight from the calling thread, using the holder's activity as
        // context, with no post.
        context.startActivity(Intent(context, WifiSetupActivity::class.java))
    }

    // ===== Location =====

    @android.webkit.JavascriptInterface
    fun openLocationSettings() {
        deviceControls.activity.runOnUiThread(SettingsActionTask(deviceControls,
                                                   4))
    }

    @android.webkit.JavascriptInterface
    fun isLocationEnabled(): Boolean {
        // Checks whether location providers are switched on, independent of the app's location
        // permission tested below.
        val manager = deviceControls.settingsLauncher.activity
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either the GPS or the network provider being enabled counts as location enabled.
        val enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        Log.d("SettingsLauncher", "📍 isLocationEnabled(): $enabled")
        return enabled
    }

    @android.webkit.JavascriptInterface
    fun hasLocationPermission(): Boolean {
        val context = deviceControls.settingsLauncher.activity
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        Log.d("SettingsLauncher", "📍 hasLocationPermission(): fine=$fine, coarse=$coarse")
        // Either fine or coarse permission counts as granted.
        return fine || coarse
    }

    @android.webkit.JavascriptInterface
    fun hasMicrophonePermission(): Boolean {
        // Checked against the constructor's activity, not the settings launcher's activity used
        // above.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    // ===== Date/Time and system settings =====

    @android.webkit.JavascriptInterface
    fun openDateTimeSettings() {
        // SettingsActionTask selector 1; openAppSettings passes 7 and openSystemSettings passes 5.
        deviceControls.activity.runOnUiThread(SettingsActionTask(deviceControls,
                                                   1))
    }

    @android.webkit.JavascriptInterface
    fun openAppSettings() {
        deviceControls.activity.runOnUiThread(SettingsActionTask(deviceControls,
                                                   7))
    }

    @android.webkit.JavascriptInterface
    fun openSystemSettings() {
        deviceControls.activity.runOnUiThread(SettingsActionTask(deviceControls,
                                                   5))
    }

    // ===== DarkModeManager (system-wide dark mode) =====

    @android.webkit.JavascriptInterface
    fun canWriteSecureSettings(): Boolean {
        return deviceControls.darkMode.canWriteSecureSettings()
    }

    @android.webkit.JavascriptInterface
    fun isSystemDarkMode(): Boolean {
        return deviceControls.darkMode.isDarkMode()
    }

    @android.webkit.JavascriptInterface
    fun setSystemDarkMode(enabled: Boolean): Boolean {
        Log.i("DashieJSBridge", "🌓 setSystemDarkMode($enabled) called from JavaScript")
        // Returns the dark-mode helper's own result, called on the bridge thread. setDarkMode
        // below instead posts a BooleanTask and returns nothing.
        return deviceControls.darkMode.setDarkMode(enabled)
    }

    @android.webkit.JavascriptInterface
    fun toggleSystemDarkMode(): Boolean {
        val darkMode = deviceControls.darkMode
        val current = darkMode.isDarkMode()
        val target = !current
        // The target is derived from a fresh read, so the call flips whatever state the system
        // reports right now.
        val changed = darkMode.setDarkMode(target)
        Log.i("DarkModeManager", "🌓 toggleDarkMode(): $current -> $target")
        // Reports the state after the call. If setDarkMode reports no change, the unchanged
        // current value is returned: current false with a failed write returns false.
        return if (changed) target else current
    }

    @android.webkit.JavascriptInterface
    fun getSystemDarkModeInfo(): String {
        val darkMode = deviceControls.darkMode
        return try {
            // Reads the secure setting through the helper's primaryService, cast to
            // ContentResolver. 0 is returned when the setting is absent.
            val mode = Settings.Secure.getInt(darkMode.primaryService as ContentResolver, "ui_night_mode", 0)
            val isDark = darkMode.isDarkMode()
            val canWrite = darkMode.canWriteSecureSettings()
            // Only 1 and 2 are named; 0 and any other value map to "auto".
            val modeString = when (mode) {
                1 -> "light"
                2 -> "dark"
                else -> "auto"
            }
            org.json.JSONObject(mapOf(
                "isDark" to isDark,
                "mode" to mode,
                "modeString" to modeString,
                "canWriteSecureSettings" to canWrite
            )).toString()
        } catch (e: Exception) {
            // On failure the fixed JSON reports modeString "unknown", a value the when above never
            // produces.
            AppLog.log("🌓 getDarkModeInfo() error: ", e.message, "DarkModeManager")
            "{\"isDark\": false, \"mode\": 0, \"modeString\": \"unknown\", \"canWriteSecureSettings\": false}"
        }
    }

    @android.webkit.JavascriptInterface
    fun setDarkMode(enabled: Boolean) {
        Log.i("DashieJSBridge", "🌓 setDarkMode($enabled) called from JavaScript")
        // BooleanTask selector 1; setStreamingSTT uses 0 and setLiveSampleCollectionEnabled uses
        // 2.
        webView.post(BooleanTask(this, enabled, 1))
    }

    // ===== Placeholder methods =====

    @android.webkit.JavascriptInterface
    fun signIn() { /* No-op */ }

    @android.webkit.JavascriptInterface
    fun signOut() { /* No-op */ }

    @android.webkit.JavascriptInterface
    fun getCurrentUser(): String? { return null }

    @android.webkit.JavascriptInterface
    fun isSignedIn(): Boolean { return false }

    /**
     * Clear all WebView caches
     */
    @android.webkit.JavascriptInterface
    fun clearCache() {
        Log.i("DashieJSBridge", "🗑️ clearCache() called from JavaScript")
        // WebView methods must run on the WebView's UI thread, hence the post.
        webView.post {
            // The true argument also clears disk-cached files, not only the in-memory cache.
            // clearHistory then empties the back/forward list.
            webView.clearCache(true)
            webView.clearHistory()
        }
    }

    // ===== ACTIVITY METHODS =====

    @android.webkit.JavascriptInterface
    fun setDeviceName(name: String) {
        Log.i("DashieJSBridge", "📱 setDeviceName('$name') called from JavaScript")
        // The core-ktx edit block applies asynchronously by default, so the write returns before
        // reaching disk.
        getPrefs().prefs.edit { putString("device_name", name) }
    }

    @android.webkit.JavascriptInterface
    fun getDeviceName(): String {
        // Return from SharedPreferences, falling back to the device model
        return getPrefs().prefs.getString("device_name", null) ?: android.os.Build.MODEL
    }

    @android.webkit.JavascriptInterface
    fun getDeviceId(): String {
        // ANDROID_ID is read from secure settings. On Android 8.0 and later its value is scoped to
        // the app's signing key and the user.
        return Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
    }

    @android.webkit.JavascriptInterface
    fun getDeviceType(): String {
        Log.i("DashieJSBridge", "🔍 getDeviceType() called from JavaScript")
        val context: Context = activity
        // These strings match the platform's leanback and television feature names.
        val hasLeanback = context.packageManager.hasSystemFeature("android.software.leanback")
        val hasTelevision = context.packageManager.hasSystemFeature("android.hardware.type.television")
        val isTv = hasLeanback || hasTelevision
        Log.i("DashieJSBridge", "📺 TV Detection: leanback=$hasLeanback, television=$hasTelevision, isTv=$isTv")
        // Anything without either feature, tablets included, is reported as "mobile".
        val deviceType = if (isTv) "tv" else "mobile"
        Log.i("DashieJSBridge", "✅ Returning device type: $deviceType")
        return deviceType
    }

    @android.webkit.JavascriptInterface
    fun startWakeWordDetection() {
        // VoiceCoordinatorTask selector 3 starts detection; stopWakeWordDetection uses 2.
        webView.post(VoiceCoordinatorTask(this, 3, 0.toByte()))
    }

    @android.webkit.JavascriptInterface
    fun stopWakeWordDetection() {
        webView.post(VoiceCoordinatorTask(this, 2, 0.toByte()))
    }

    @android.webkit.JavascriptInterface
    fun isWakeWordActive(): Boolean {
        val voiceCoordinator = voiceController.activity.voiceCoordinator
        // False when there is no voice coordinator or no wake word manager.
        return voiceCoordinator?.wakeWordManager?.isRunning ?: false
    }

    @android.webkit.JavascriptInterface
    fun startManualRecording(maxDuration: Int, sensitivity: Float) {
        // SttModeTask gets the same arguments as in startCloudSTTCapture, except the last
        // selector: 0 here and 1 there.
        webView.post(SttModeTask(this, maxDuration, sensitivity, 0))
    }

    @android.webkit.JavascriptInterface
    fun startCloudSTTCapture(maxDuration: Int, sensitivity: Float) {
        webView.post(SttModeTask(this, maxDuration, sensitivity, 1))
    }

    @android.webkit.JavascriptInterface
    fun stopCloudSTTCapture() {
        // VoiceCoordinatorTask selector 11.
        webView.post(VoiceCoordinatorTask(this, 11, 0.toByte()))
    }

    @android.webkit.JavascriptInterface
    fun startMicrophoneCalibration(duration: Int) {
        // Two arguments select the VoiceCoordinatorTask constructor that takes an Int.
        // setAGCGain's Float picks another overload.
        webView.post(VoiceCoordinatorTask(this, duration))
    }

    @android.webkit.JavascriptInterface
    fun setStreamingSTT(enabled: Boolean) {
        webView.post(BooleanTask(this, enabled, 0))
    }

    @android.webkit.JavascriptInterface
    fun isStreamingSTT(): Boolean {
        val voiceCoordinator = voiceController.activity.voiceCoordinator
        // Defaults to true when no coordinator exists, unlike the other voice getters here, which
        // default to false.
        return voiceCoordinator?.streamingSttEnabled ?: true
    }

    @android.webkit.JavascriptInterface
    fun startListening() {
        // startListening, stopListening and cancelListening queue selectors 0, 1 and 4
        // respectively.
        webView.post(VoiceCoordinatorTask(this, 0, 0.toByte()))
    }

    @android.webkit.JavascriptInterface
    fun stopListening() {
        webView.post(VoiceCoordinatorTask(this, 1, 0.toByte()))
    }

    @android.webkit.JavascriptInterface
    fun cancelListening() {
        webView.post(VoiceCoordinatorTask(this, 4, 0.toByte()))
    }

    @android.webkit.JavascriptInterface
    fun speak(text: String) {
        // StringTask selector 4; openHaLogin uses 0 and setConfiguredUrl uses 3.
        webView.post(StringTask(this, text, 4))
    }

    @android.webkit.JavascriptInterface
    fun stopSpeaking() {
        // VoiceCoordinatorTask selector 6.
        webView.post(VoiceCoordinatorTask(this, 6, 0.toByte()))
    }

    @android.webkit.JavascriptInterface
    fun isListening(): Boolean {
        val voiceCoordinator = voiceController.activity.voiceCoordinator
        // False unless a coordinator with a recording manager exists.
        return voiceCoordinator?.audioRecordingManager?.isRecording ?: false
    }

    @android.webkit.JavascriptInterface
    fun isSpeaking(): Boolean {
        val voiceCoordinator = voiceController.activity.voiceCoordinator
        // Queries TextToSpeech.isSpeaking through the coordinator's tts holder; false when any
        // link in that chain is null.
        return voiceCoordinator?.tts?.textToSpeech?.isSpeaking ?: false
    }

    // ===== Pipeline Settings =====

    @android.webkit.JavascriptInterface
    fun setWakeWordConfig(autoRecord: Boolean, duration: Int) {
        // The update is queued, so this call returns before the posted runnable has run.
        webView.post(CallbackRunnable(this,
                                        autoRecord,
                                        duration))
    }

    @android.webkit.JavascriptInterface
    fun getWakeWordConfig(): String {
        val voiceCoordinator = voiceController.activity.voiceCoordinator
        if (voiceCoordinator != null) {
            val config = voiceCoordinator.autoRecordConfig
            // Hand-built JSON: both values are a boolean and a number, so they need no quoting.
            // For example, {"autoRecord":true,"duration":8}.
            return """{"autoRecord":${config.isEnabled},"duration":${config.maxDurationSeconds}}"""
        }
        // An empty object, not an error, when no coordinator exists yet.
        return "{}"
    }

    @android.webkit.JavascriptInterface
    fun setWakeWordThreshold(threshold: Float) {
        Log.i("DashieJSBridge", "setWakeWordThreshold called from JavaScript: $threshold")
        // The threshold goes through BrightnessTask with selector 1 and the bridge as target.
        webView.post(BrightnessTask(this, threshold, 1))
    }

    @android.webkit.JavascriptInterface
    fun getWakeWordThreshold(): Float {
        val voiceCoordinator = voiceController.activity.voiceCoordinator
        // Check if Edge Impulse is active (it uses its own threshold)
        if (voiceCoordinator?.wakeWordManager?.detector != null) {
            return Detector.threshold
        }
        // Fixed value returned when there is no coordinator, wake word manager or detector.
        return 0.55f
    }

    @android.webkit.JavascriptInterface
    fun getLiveSampleCollectionStats(): String {
        val voiceCoordinator = voiceController.activity.voiceCoordinator
        // Returns the collector's stats string, or the literal "not initialized" when any link is
        // null.
        return voiceCoordinator?.wakeWordManager?.liveSampleCollector?.getStats()
            ?: "not initialized"
    }

    @android.webkit.JavascriptInterface
    fun setLiveSampleCollectionEnabled(enabled: Boolean) {
        Log.i("DashieJSBridge", "📦 setLiveSampleCollectionEnabled($enabled) called from JavaScript")
        webView.post(BooleanTask(this, enabled, 2))
    }

    @android.webkit.JavascriptInterface
    fun isLiveSampleCollectionEnabled(): Boolean {
        val voiceCoordinator = voiceController.activity.voiceCoordinator
        // False when the collector or any object leading to it is absent.
        return voiceCoordinator?.wakeWordManager?.liveSampleCollector?.enabled ?: false
    }

    @android.webkit.JavascriptInterface
    fun getWakeWordSampleStats(): String {
        // Always these fixed values; nothing is counted or measured.
        return org.json.JSONObject(mapOf(
            "count" to 0,
            "sizeMB" to 0.0,
            "note" to "Samples now stream directly to webapp (no local storage)"
        )).toString()
    }

    @android.webkit.JavascriptInterface
    fun recordWakeWordSample() {
        Log.d("DashieJSBridge", "recordWakeWordSample() called from JavaScript")

        val mainActivity = activityHolder.target as MainActivity
        Log.d(mainActivity.logTag, "handleRecordWakeWordSample() called")

        // ActivityActionRunnable selector 9 on the holder's activity.
        mainActivity.runOnUiThread(ActivityActionRunnable(mainActivity, 9))
    }

    // ===== Settings =====

    /**
     * Get device info
     */
    @android.webkit.JavascriptInterface
    @Throws(JSONException::class)
    fun getDeviceInfo(): String {
        return DeviceUtils.getDeviceInfo(activity)
    }

    @android.webkit.JavascriptInterface
    fun setSilenceThreshold(threshold: Int) {
        // IntArgTask takes its arguments in a different order from the other tasks: value, then
        // selector 3, then the bridge.
        webView.post(IntArgTask(
                                        threshold,
                                        3,
                                        this
                    ))
    }

    @android.webkit.JavascriptInterface
    fun getSilenceThreshold(): Int {
        val voiceCoordinator = voiceController.activity.voiceCoordinator
        // 1000 when there is no coordinator or silence detector.
        return voiceCoordinator?.silenceDetector?.silenceThreshold ?: 1000
    }

    /**
     * Enable diagnostic toasts
     */
    @android.webkit.JavascriptInterface
    fun enableDiagnosticToasts() {
        // DiagnosticToastsTask gets only the 1/0 selector and no bridge reference;
        // disableDiagnosticToasts passes 0.
        webView.post(DiagnosticToastsTask(1))
    }

    @android.webkit.JavascriptInterface
    fun disableDiagnosticToasts() {
        webView.post(DiagnosticToastsTask(0))
    }

    /**
     * Check if diagnostic toasts are enabled
     * @return stored "toasts_enabled" value, false if not available
     */
    @android.webkit.JavascriptInterface
    fun isDiagnosticToastsEnabled(): Boolean {
        // False both when the preferences object is null and when the key was never stored.
        return AppPreferences.preferences?.getBoolean("toasts_enabled", false) ?: false
    }

    @android.webkit.JavascriptInterface
    fun setAGCGain(gain: Float) { webView.post(VoiceCoordinatorTask(this, gain)) }

    /** Returns a fixed gain; AGC is not used with Edge Impulse. */
    @android.webkit.JavascriptInterface
    fun getAGCGain(): Float {
        // The let block only logs when a coordinator exists. The value returned below never
        // depends on it or on setAGCGain.
        voiceController.activity.voiceCoordinator?.let {
            android.util.Log.d("VoiceCoordinator", "AGC not used with Edge Impulse (automatic volume normalization)")
        }
        return 12.0f
    }

    /**
     * Get list of saved wake word sample files (file storage disabled)
     * @return JSON string with an empty file list
     */
    @android.webkit.JavascriptInterface
    fun getWakeWordSampleFileList(): String {
        // This and the following sample-file methods return fixed JSON. clearWakeWordSamples alone
        // reports success true, with 0 deleted.
        return org.json.JSONObject(mapOf(
            "success" to false,
            "files" to emptyList<Any>(),
            "note" to "File storage disabled - samples stream directly"
        )).toString()
    }

    /**
     * Get data of a saved wake word sample file (file storage disabled)
     * @return JSON string with an error message
     */
    @android.webkit.JavascriptInterface
    fun getWakeWordSampleFileData(filename: String): String {
        return org.json.JSONObject(mapOf(
            "success" to false,
            "error" to "File storage disabled - samples stream directly to webapp"
        )).toString()
    }

    /**
     * Clear saved wake word samples (file storage disabled)
     * @return JSON string with the result
     */
    @JavascriptInterface
    fun clearWakeWordSamples(): String {
        Log.d("DashieJSBridge", "clearWakeWordSamples called but file storage is disabled")
        return org.json.JSONObject(mapOf(
            "success" to true,
            "deleted" to 0,
            "note" to "File storage disabled - samples stream directly"
        )).toString()
    }

    /**
     * Export wake word sample files via ADB (file storage disabled)
     * @return JSON string with an error message
     */
    @JavascriptInterface
    fun exportWakeWordSamplesADB(): String {
        return org.json.JSONObject(mapOf(
            "success" to false,
            "error" to "Local file storage disabled. Samples now stream directly to webapp for upload."
        )).toString()
    }

    @JavascriptInterface
    fun getHaToken(): String {
        val prefs = getPrefs().prefs
        // getString's "" default and the elvis both turn a missing key into "". An empty stored
        // token therefore counts as absent and triggers the fallback.
        val token = prefs.getString("ha_access_token", "") ?: ""
        if (token.isNotEmpty()) {
            Log.d("DashieJSBridge", "🏠 Returning HA token from DashieApiPreferences (length: ${token.length})")
            return token
        }
        // Fallback: Check HalitePreferences
        val legacyToken = appController.activity.halitePrefs?.haAccessToken ?: ""
        // Reached only when HaPrefs holds no non-empty token. A null halitePrefs gives "".
        if (legacyToken.isNotEmpty()) {
            Log.d("DashieJSBridge", "🏠 Returning HA token from HalitePreferences (length: ${legacyToken.length})")
            return legacyToken
        }
        Log.d("DashieJSBridge", "🏠 No HA token stored")
        return ""
    }

    @JavascriptInterface
    fun getHaBaseUrl(): String {
        // Get base URL from dedicated ha_base_url key
        val prefs = getPrefs().prefs
        // Same lookup order as getHaToken. Here there is no built-in host default, unlike
        // getConfiguredUrl.
        val baseUrl = prefs.getString("ha_base_url", "") ?: ""
        if (baseUrl.isNotEmpty()) {
            return baseUrl
        }

        // Fallback: Halite preferences
        val legacyPrefs = appController.activity.halitePrefs
        return legacyPrefs?.haBaseUrl ?: ""
    }

    @JavascriptInterface
    fun getHaRefreshToken(): String {
        val prefs = getPrefs().prefs
        // A non-empty refresh token in HaPrefs wins; otherwise the Halite value is used, or "" if
        // there is none.
        val refreshToken = prefs.getString("ha_refresh_token", "") ?: ""
        if (refreshToken.isNotEmpty()) {
            return refreshToken
        }

        // Fallback: Check HalitePreferences
        val legacyPrefs = appController.activity.halitePrefs
        return legacyPrefs?.haRefreshToken ?: ""
    }

    @JavascriptInterface
    fun hasHaToken(): Boolean {
        val prefs = getPrefs().prefs
        // Tests the same key as getHaToken.
        val token = prefs.getString("ha_access_token", "") ?: ""
        if (token.isNotEmpty()) {
            return true
        }

        // Fallback: Check HalitePreferences
        val legacyPrefs = appController.activity.halitePrefs
        // The fallback asks the Halite preferences' own flag rather than testing a token string.
        return legacyPrefs?.hasHaAccessToken ?: false
    }

    @JavascriptInterface
    fun setHaTokens(accessToken: String, refreshToken: String, baseUrl: String) {
        Log.i("DashieJSBridge", "🏠 Storing HA tokens (access: ${accessToken.length} chars, refresh: ${refreshToken.length} chars)")
        // Only HaPrefs is written. Because every getter checks HaPrefs first, non-empty values
        // stored here take precedence over Halite ones.
        getPrefs().saveTokens(accessToken, refreshToken, baseUrl)
    }

    @JavascriptInterface
    fun clearHaTokens() {
        Log.i("DashieJSBridge", "🏠 Clearing HA tokens")
        // The removal is applied asynchronously through the core-ktx edit block.
        getPrefs().prefs.edit {
            remove("ha_access_token")
            remove("ha_refresh_token")
            remove("ha_token_timestamp")
        }
        // The token getters fall back to the Halite preferences, so their tokens go too.
        appController.activity.halitePrefs?.clearHaTokens()
    }

    @JavascriptInterface
    fun getHaHideSidebar(): Boolean {
        val prefs = getPrefs().prefs
        // The default is true, so the sidebar counts as hidden until set otherwise.
        // getHaDisplayPrefs repeats this default and must stay in step with it.
        return prefs.getBoolean("hide_sidebar", true)
    }

    @JavascriptInterface
    fun setHaHideSidebar(hide: Boolean) {
        Log.i("DashieJSBridge", "🏠 Setting hide sidebar: $hide")
        val prefs = getPrefs()
        prefs.prefs.edit { putBoolean("hide_sidebar", hide) }
    }

    @JavascriptInterface
    fun getHaHideTabs(): Boolean {
        val prefs = getPrefs().prefs
        // The default is false; getHaDisplayPrefs uses the same default.
        return prefs.getBoolean("hide_tabs", false)
    }

    @JavascriptInterface
    fun setHaHideTabs(hide: Boolean) {
        Log.i("DashieJSBridge", "🏠 Setting hide tabs: $hide")
        val prefs = getPrefs()
        prefs.prefs.edit { putBoolean("hide_tabs", hide) }
    }

    @JavascriptInterface
    fun getHaDisplayPrefs(): String {
        // Reads both flags freshly, with the same defaults as the individual getters.
        return org.json.JSONObject(mapOf(
            "hideSidebar" to getPrefs().prefs.getBoolean("hide_sidebar", true),
            "hideTabs" to getPrefs().prefs.getBoolean("hide_tabs", false)
        )).toString()
    }

    @JavascriptInterface
    fun openHaLogin(haUrl: String) {
        Log.i("DashieJSBridge", "🏠 openHaLogin called with URL: $haUrl")
        // StringTask selector 0 carries the URL to the UI thread.
        webView.post(StringTask(this, haUrl, 0))
    }

    /**
     * Set whether the app starts on device boot.
     */
    @JavascriptInterface
    fun setStartOnBoot(enabled: Boolean) {
        Log.i("DashieJSBridge", "📱 setStartOnBoot($enabled) called from JavaScript")
        // A value set on a freshly built instance goes through HalitePreferences' own setter, the
        // same setter used when halitePrefs exists.
        val halitePrefs = (appController.activity.halitePrefs ?: HalitePreferences(activity))
        halitePrefs.startOnBoot = enabled
    }

    /** Returns startOnBoot setting. */
    @JavascriptInterface
    fun getStartOnBoot(): Boolean {
        val halitePrefs = (appController.activity.halitePrefs ?: HalitePreferences(activity))
        return halitePrefs.startOnBoot
    }

    @JavascriptInterface
    fun setLaunchOnWake(enabled: Boolean) {
        Log.i("DashieJSBridge", "👁️ setLaunchOnWake($enabled) called from JavaScript")
        val halitePrefs = (appController.activity.halitePrefs ?: HalitePreferences(activity))
        halitePrefs.launchOnWake = enabled
    }

    @JavascriptInterface
    fun getLaunchOnWake(): Boolean {
        // Same null fallback as getBootSettings.
        val halitePrefs = (appController.activity.halitePrefs ?: HalitePreferences(activity))
        return halitePrefs.launchOnWake
    }

}
