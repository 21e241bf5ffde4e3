/*
 * Runs an embedded NanoHTTPD server on port 2323 that turns query-string commands into calls on a
 * NorriVexApiService and answers with JSON, or with JPEG bytes for a camera snapshot. serve
 * flattens the request parameters, requires a cmd, checks the password when one is configured,
 * then dispatches through a single when block either to short inline handlers or to the helper
 * methods below. Handlers read the service through apiHolder and call its optional function-typed
 * members with ?.invoke, so an unset hook is skipped or its result falls back to a default such as
 * false, 0 or an empty string. Several display and navigation commands also send an app-specific
 * broadcast intent after calling the hook. Requests are only served between startServer and
 * stopServer.
 */
package app.norrivex

import android.content.Intent
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.util.Log
import api.ServiceHolder
import com.qualario.Dashie.norrivex.NorriVexApiService
import com.qualario.Dashie.halite.HalitePreferences
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Response
import logging.AppLog
import org.json.JSONException
import org.json.JSONObject

/**
 * password is compared with the request's password parameter, and an empty string turns the check
 * off. apiHolder.service is cast to NorriVexApiService on each request, while service is used
 * directly by deviceInfo for context calls such as registerReceiver, filesDir and packageManager.
 */
class NorriVexApiRouter(
    val service: NorriVexApiService,
    val password: String,
    val apiHolder: ServiceHolder
) : NanoHTTPD(2323) {

    // Helper to create a JSON OK response ({"status": "OK", "message": "..."})
    companion object {
        
        /**
         * JSONObject.put with a null value drops the key, so okResponse(null) yields only
         * {"status":"OK"} with HTTP 200.
         */
        fun okResponse(message: String?): Response {
            val json = JSONObject()
            json.put("status", "OK")
            json.put("message", message)
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json", json.toString())
        }
        
        /**
         * Replies with HTTP 400 and status ERROR. It is used for missing or invalid parameters,
         * unknown commands and any exception caught in serve.
         */
        fun errorResponse(router: NorriVexApiRouter, message: String?): Response {
            val json = JSONObject()
            json.put("status", "ERROR")
            json.put("message", message)
            return NanoHTTPD.newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", json.toString())
        }
    }

    /**
     * NanoHTTPD calls this for every incoming request on its own worker threads. Only the first
     * value of each parameter is kept, so ?cmd=a&cmd=b runs "a". Values are stored as Any and read
     * back with as? String, which gives null when a key is absent.
     */
    override fun serve(session: IHTTPSession): Response {
        val params = HashMap<String, Any>()
        for (key in session.parameters.keys) {
            params[key] = session.parameters[key]!![0]
        }

        // The cmd check runs before the password check, so a request without cmd gets the 400
        // "Missing 'cmd'" reply whether or not it is authenticated.
        val cmd = params["cmd"] as? String
            ?: return errorResponse(this, "Missing 'cmd' parameter")

        // Check password when one is configured
        val providedPwd = params["password"] as? String ?: ""
        // A missing password parameter becomes "", which fails against any non-empty configured
        // password. This path answers 401 Unauthorized rather than going through errorResponse.
        if (password.isNotEmpty() && providedPwd != password) {
            Log.w("NorriVexAPI", "API authentication failed for cmd=$cmd")
            val json = JSONObject()
            json.put("status", "ERROR")
            json.put("message", "Invalid password")
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "application/json", json.toString())
        }

        Log.d("NorriVexAPI", "API request: cmd=$cmd")

        // Handle commands
        try {
            // If the holder holds another type, the cast throws ClassCastException, which the
            // catch below turns into a 400 reply.
            val svc = apiHolder.service as NorriVexApiService
            // Command names match exactly and are case-sensitive. Anything not listed falls to the
            // else branch with "Unknown command".
            return when (cmd) {
                "deviceInfo" -> deviceInfo(params)

                // Kiosk
                "lockKiosk" -> { Log.d("NorriVexService", "API: lockKiosk requested"); svc.lockKiosk?.invoke(); Log.i("NorriVexAPI", "Kiosk locked via API (lockSettings=true)"); okResponse("Kiosk locked") }
                "unlockKiosk" -> { Log.d("NorriVexService", "API: unlockKiosk requested"); svc.unlockKiosk?.invoke(); Log.i("NorriVexAPI", "Kiosk unlocked via API (lockSettings=false)"); okResponse("Kiosk unlocked") }
                "setPin" -> setPin(params)
                "clearPin" -> { Log.d("NorriVexService", "API: clearPin requested"); svc.clearPin?.invoke(); Log.i("NorriVexAPI", "PIN cleared via API"); okResponse("PIN cleared") }
                "getPinStatus" -> {
                    // An unset getPinStatus hook reports hasPinSet as false.
                    val hasPin = svc.getPinStatus?.invoke() ?: false
                    val json = JSONObject()
                    json.put("status", "OK")
                    json.put("hasPinSet", hasPin)
                    newFixedLengthResponse(Response.Status.OK, "application/json", json.toString())
                }

                // Display
                "screenOn" -> screenOn()
                "screenOff" -> screenOff()
                "toForeground" -> toForeground()
                "clearCache" -> { Log.d("NorriVexService", "API: clearCache requested"); svc.clearCache?.invoke(); okResponse("Cache cleared") }
                "clearWebstorage" -> { Log.d("NorriVexService", "API: clearWebstorage requested"); svc.clearWebstorage?.invoke(); okResponse("Web storage cleared") }
                "loadUrl" -> loadUrl(params)
                "loadStartUrl" -> { Log.d("NorriVexService", "API: loadStartUrl requested"); svc.loadStartUrl?.invoke(); svc.sendBroadcast(Intent("com.qualario.Dashie.LOAD_START_URL")); okResponse("Loading start URL") }
                "setScreensaverMode" -> setScreensaverMode(params)
                "startScreensaver" -> { Log.d("NorriVexService", "API: startScreensaver requested"); svc.startScreensaver?.invoke(); okResponse("Screensaver started") }
                "stopScreensaver" -> { Log.d("NorriVexService", "API: stopScreensaver requested"); svc.stopScreensaver?.invoke(); okResponse("Screensaver stopped") }
                "setPhotoSource" -> setPhotoSource(params)
                "setHaMediaFolder" -> setHaMediaFolder(params)
                "setOverlayMessage" -> setOverlayMessage(params)

                // Audio
                "textToSpeech" -> textToSpeech(params)
                "stopTextToSpeech" -> { Log.d("NorriVexService", "API: stopTextToSpeech requested"); svc.stopTextToSpeech?.invoke(); okResponse("TTS stopped") }
                "playSound" -> playSound(params)
                "stopSound" -> { Log.d("NorriVexService", "API: stopSound requested"); svc.stopSound?.invoke(); okResponse("Sound stopped") }
                "setAudioVolume" -> setAudioVolume(params)

                // App control
                "startApplication" -> startApplication(params)
                "restartApp" -> { Log.d("NorriVexService", "API: restartApp requested"); svc.restartApp?.invoke(); svc.sendBroadcast(Intent("com.qualario.Dashie.RESTART_APP")); okResponse("Restarting app") }
                "setBooleanSetting" -> setBooleanSetting(params)
                "setStringSetting" -> setStringSetting(params)
                "setDarkMode" -> setDarkMode(params)
                "getDarkMode" -> {
                    // An unset getDarkMode hook reports isDarkMode as false.
                    val currentMode = svc.getDarkMode?.invoke() ?: false
                    val json = JSONObject()
                    json.put("status", "OK")
                    json.put("isDarkMode", currentMode)
                    newFixedLengthResponse(Response.Status.OK, "application/json", json.toString())
                }

                // Motion
                "triggerMotion" -> { Log.d("NorriVexService", "API: triggerMotion requested"); svc.triggerMotion?.invoke(); okResponse("Motion triggered") }

                // Camera
                "getCamshot" -> getCamshot()

                "getRtspStatus" -> getRtspStatus()

                // RTSP Streaming (Android extension)
                "startRtspStream" -> startRtspStream()
                "stopRtspStream" -> stopRtspStream()

                // RTSP Configuration (Android extension)
                "getRtspConfig" -> getRtspConfig()
                "setRtspResolution" -> setRtspResolution(params)
                "setRtspFps" -> setRtspFps(params)
                "setRtspBitrate" -> setRtspBitrate(params)

                else -> errorResponse(this, "Unknown command: $cmd")
            }
        } catch (e: Exception) {
            // Every exception thrown by a handler ends here, including an InterruptedException
            // from getCamshot. A null exception message shows up as "Error: null" in the reply.
            Log.e("NorriVexAPI", "Error handling command " + cmd + ": " + e.message, e)
            return errorResponse(this, "Error: " + e.message)
        }
    }

    /**
     * Wakes the display with a timed wake lock and then also calls the screenOn hook and sends the
     * SCREEN_ON broadcast. A failure while creating or acquiring the lock is only logged, so the
     * hook and broadcast still run and the reply is always OK.
     */
    fun screenOn(): Response {
        Log.d("NorriVexService", "API: screenOn requested")
        val svc = apiHolder.service as NorriVexApiService

        try {
            // Release any existing wake lock
            svc.screenWakeLock?.let { if (it.isHeld) it.release() }

            // Any held lock is released first, so replacing screenWakeLock never leaves an earlier
            // lock held. SCREEN_BRIGHT_WAKE_LOCK is a deprecated PowerManager flag, hence the
            // suppression. With ACQUIRE_CAUSES_WAKEUP the screen turns on at acquire, and the 3000
            // ms timeout releases it on its own. A null powerManager leaves screenWakeLock null,
            // and the acquire is then skipped.
            @Suppress("DEPRECATION")
            svc.screenWakeLock = svc.powerManager?.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK or
                        PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "DashieLite:ScreenWake"
            )

            // Acquire wake lock for 3 seconds to wake the screen
            svc.screenWakeLock?.acquire(3000L)
            Log.d("NorriVexService", "Screen wake lock acquired")
        } catch (e: Exception) {
            AppLog.error("Failed to wake screen: ", e.message, "NorriVexService", e)
        }

        // Also try standard methods
        svc.screenOn?.invoke()
        svc.sendBroadcast(Intent("com.qualario.Dashie.SCREEN_ON"))
        return okResponse("Screen turned on")
    }

    /**
     * serve runs on a server thread, so bringToForeground is posted to the service's main looper.
     * The OK reply is returned before that posted runnable has run.
     */
    fun toForeground(): Response {
        Log.d("NorriVexService", "API: toForeground requested")
        val svc = apiHolder.service as NorriVexApiService
        svc.toForeground?.invoke()
        Log.i("NorriVexService", "bringToForeground() called")
        // Post to main thread
        val handler = android.os.Handler(svc.mainLooper)
        handler.post { svc.bringToForeground() }
        return okResponse("Brought to foreground")
    }

    /**
     * The url is passed unchanged to both the loadUrl hook and the LOAD_URL broadcast, under the
     * "url" extra.
     */
    fun loadUrl(params: HashMap<String, Any>): Response {
        val url = params["url"] as? String
            ?: return errorResponse(this, "Missing 'url' parameter")
        Log.d("NorriVexService", "API: loadUrl requested: $url")
        val svc = apiHolder.service as NorriVexApiService
        svc.loadUrl?.invoke(url)
        val intent = Intent("com.qualario.Dashie.LOAD_URL")
        intent.putExtra("url", url)
        svc.sendBroadcast(intent)
        return okResponse("Loading URL: $url")
    }

    /**
     * A false result, or a missing startApplication hook, produces a 400 naming the package.
     */
    fun startApplication(params: HashMap<String, Any>): Response {
        val packageName = params["package"] as? String
            ?: return errorResponse(this, "Missing 'package' parameter")
        Log.d("NorriVexService", "API: startApplication requested: $packageName")
        val svc = apiHolder.service as NorriVexApiService
        val result = svc.startApplication?.invoke(packageName) ?: false
        return if (result) okResponse("Started application: $packageName")
        else errorResponse(this, "Failed to start application: $packageName")
    }

    /**
     * The mode is matched case-insensitively and passed on in lowercase. For example, mode=Photos
     * sends "photos" to the hook, and the reply's screensaverMode field is "photos" while its
     * message echoes "Photos". A false result or a missing hook gives a 400.
     */
    fun setScreensaverMode(params: HashMap<String, Any>): Response {
        val mode = params["mode"] as? String
            ?: return errorResponse(this, "Missing 'mode' parameter")

        val validModes = listOf("dim", "black", "url", "photos")
        if (!validModes.contains(mode.lowercase())) {
            return errorResponse(this, "Invalid mode: $mode. Valid modes: ${validModes.joinToString(", ")}")
        }

        Log.d("NorriVexService", "API: setScreensaverMode(${mode.lowercase()}) requested")
        val svc = apiHolder.service as NorriVexApiService
        val result = svc.setScreensaverMode?.invoke(mode.lowercase()) ?: false
        return if (result) {
            Log.i("NorriVexAPI", "Screensaver mode set to $mode via API")
            val json = JSONObject()
            json.put("status", "OK")
            json.put("message", "Screensaver mode set to $mode")
            json.put("screensaverMode", mode.lowercase())
            newFixedLengthResponse(Response.Status.OK, "application/json", json.toString())
        } else {
            errorResponse(this, "Failed to set screensaver mode")
        }
    }

    /**
     * Works like setScreensaverMode. The source must lowercase to one of four names, the
     * lowercased value goes to the hook and into the photoSource field, and a false or missing
     * hook result gives a 400.
     */
    fun setPhotoSource(params: HashMap<String, Any>): Response {
        val source = params["source"] as? String
            ?: return errorResponse(this, "Missing 'source' parameter")

        val validSources = listOf("ha_media", "local", "google", "immich")
        if (!validSources.contains(source.lowercase())) {
            return errorResponse(this, "Invalid source: $source. Valid sources: ${validSources.joinToString(", ")}")
        }

        Log.d("NorriVexService", "API: setPhotoSource(${source.lowercase()}) requested")
        val svc = apiHolder.service as NorriVexApiService
        val result = svc.setPhotoSource?.invoke(source.lowercase()) ?: false
        return if (result) {
            Log.i("NorriVexAPI", "Photo source set to $source via API")
            val json = JSONObject()
            json.put("status", "OK")
            json.put("message", "Photo source set to $source")
            json.put("photoSource", source.lowercase())
            newFixedLengthResponse(Response.Status.OK, "application/json", json.toString())
        } else {
            errorResponse(this, "Failed to set photo source")
        }
    }

    /**
     * Any folder string, empty included, is passed through unchanged. Success is decided only by
     * the hook's boolean result.
     */
    fun setHaMediaFolder(params: HashMap<String, Any>): Response {
        val folder = params["folder"] as? String
            ?: return errorResponse(this, "Missing 'folder' parameter")

        Log.d("NorriVexService", "API: setHaMediaFolder($folder) requested")
        val svc = apiHolder.service as NorriVexApiService
        val result = svc.setHaMediaFolder?.invoke(folder) ?: false
        return if (result) {
            Log.i("NorriVexAPI", "HA Media folder set to $folder via API")
            val json = JSONObject()
            json.put("status", "OK")
            json.put("message", "HA Media folder set to $folder")
            json.put("haMediaFolder", folder)
            newFixedLengthResponse(Response.Status.OK, "application/json", json.toString())
        } else {
            errorResponse(this, "Failed to set HA Media folder")
        }
    }

    /**
     * The hook returns nothing here, so the reply is OK whenever text is present, even if no hook
     * is set.
     */
    fun textToSpeech(params: HashMap<String, Any>): Response {
        val text = params["text"] as? String
            ?: return errorResponse(this, "Missing 'text' parameter")

        Log.d("NorriVexService", "API: textToSpeech requested: $text")
        val svc = apiHolder.service as NorriVexApiService
        svc.textToSpeech?.invoke(text)
        return okResponse("Speaking: $text")
    }

    /**
     * Like textToSpeech, this replies OK whenever url is present, because the hook's outcome is
     * not reported back.
     */
    fun playSound(params: HashMap<String, Any>): Response {
        val url = params["url"] as? String
            ?: return errorResponse(this, "Missing 'url' parameter")

        Log.d("NorriVexService", "API: playSound requested: $url")
        val svc = apiHolder.service as NorriVexApiService
        svc.playSound?.invoke(url)
        return okResponse("Playing sound: $url")
    }

    /**
     * level must parse as an Int, and no range check happens at this point. stream falls back to
     * AudioManager.STREAM_ALARM when it is missing or not numeric, so level=7 alone replies
     * "Volume set to 7 for stream 4".
     */
    fun setAudioVolume(params: HashMap<String, Any>): Response {
        val levelStr = params["level"] as? String
            ?: return errorResponse(this, "Missing or invalid 'level' parameter")
        val level = levelStr.toIntOrNull()
            ?: return errorResponse(this, "Missing or invalid 'level' parameter")

        // Stream type parameter (0=VOICE_CALL, 1=SYSTEM, 2=RING, 3=MUSIC, 4=ALARM, 5=NOTIFICATION)
        val streamType = (params["stream"] as? String)?.toIntOrNull() ?: android.media.AudioManager.STREAM_ALARM

        val svc = apiHolder.service as NorriVexApiService
        svc.setAudioVolume?.invoke(level, streamType)
        return okResponse("Volume set to $level for stream $streamType")
    }

    /**
     * value is lowercased and counted true only for "true", "1" or "yes". A missing value gives
     * null, which is not in the list, so it reads as false. The key is not checked against any
     * list, and the reply is always OK.
     */
    fun setBooleanSetting(params: HashMap<String, Any>): Response {
        val key = params["key"] as? String ?: return errorResponse(this, "Missing 'key' parameter")
        val value = (params["value"] as? String)?.lowercase() in listOf("true", "1", "yes")
        Log.d("NorriVexAPI", "setBooleanSetting: $key = $value")
        return okResponse("Setting '$key' set to $value")
    }

    /**
     * Only two keys trigger an action. Any other key still gets status OK with a "not supported"
     * message rather than an error.
     */
    fun setStringSetting(params: HashMap<String, Any>): Response {
        val key = params["key"] as? String ?: return errorResponse(this, "Missing 'key' parameter")
        val value = params["value"] as? String ?: return errorResponse(this, "Missing 'value' parameter")

        // Any integer is accepted and forwarded, with no range check at this level.
        if (key == "screenBrightness") {
            val brightness = value.toIntOrNull() ?: return errorResponse(this, "Invalid brightness value")
            val svc = apiHolder.service as NorriVexApiService
            svc.setScreenBrightness?.invoke(brightness)
            return okResponse("Brightness set to $brightness")
        }

        // The value is written to HalitePreferences.haUrl and parsed there before loading, so
        // deviceInfo's startUrl fallback later reads this value. The LOAD_URL broadcast carries
        // setAsStartUrl=true, unlike the plain loadUrl command.
        if (key == "startUrl") {
            Log.d("NorriVexService", "API: setStartUrl requested: $value")
            val context = apiHolder.service as NorriVexApiService
            // Save directly to prefs
            val prefs = HalitePreferences(context)
            prefs.haUrl = value
            prefs.parseUrl(value)
            // Load the URL
            context.loadUrl?.invoke(value)
            val intent = Intent("com.qualario.Dashie.LOAD_URL")
            intent.putExtra("url", value)
            intent.putExtra("setAsStartUrl", true)
            context.sendBroadcast(intent)
            return okResponse("Start URL set to $value")
        }

        Log.w("NorriVexAPI", "Unsupported setStringSetting key: $key")
        return okResponse("Setting '$key' not supported")
    }

    /**
     * Uses the same true/1/yes parsing as setBooleanSetting but requires value to be present. Any
     * false result, including an unset hook, gets the 400 reply that names the permission.
     */
    fun setDarkMode(params: HashMap<String, Any>): Response {
        val value = params["value"] as? String ?: return errorResponse(this, "Missing 'value' parameter")
        val isDark = value.lowercase() in listOf("true", "1", "yes")

        Log.d("NorriVexService", "API: setDarkMode($isDark) requested")
        val svc = apiHolder.service as NorriVexApiService
        val success = svc.setDarkMode?.invoke(isDark) ?: false
        return if (success) {
            Log.i("NorriVexAPI", "Dark mode set to $isDark via API")
            okResponse("Dark mode ${if (isDark) "enabled" else "disabled"}")
        } else {
            Log.w("NorriVexAPI", "Failed to set dark mode - permission may be missing")
            errorResponse(this, "Failed to set dark mode - WRITE_SECURE_SETTINGS permission required")
        }
    }

    /**
     * The pin is checked before the hook runs. A false hook result, or no hook, gives a 400.
     */
    fun setPin(params: HashMap<String, Any>): Response {
        val pin = params["pin"] as? String
            ?: return errorResponse(this, "Missing 'pin' parameter")

        // PIN must consist of exactly four digits
        if (!Regex("^\\d{4}$").matches(pin)) {
            // \d here matches only ASCII 0-9 and the anchors require the whole string. So "0123"
            // passes, while "123", "12345" and "12a4" get this error.
            return errorResponse(this, "PIN must be exactly 4 digits")
        }

        Log.d("NorriVexService", "API: setPin requested")
        val svc = apiHolder.service as NorriVexApiService
        val result = svc.setPin?.invoke(pin) ?: false
        return if (result) {
            Log.i("NorriVexAPI", "PIN set via API")
            okResponse("PIN set successfully")
        } else {
            errorResponse(this, "Failed to set PIN")
        }
    }

    /**
     * Unlike screenOn, no wake lock is involved. The hook and the SCREEN_OFF broadcast run and the
     * reply is always OK.
     */
    fun screenOff(): Response {
        Log.d("NorriVexService", "API: screenOff requested")
        val svc = apiHolder.service as NorriVexApiService
        svc.screenOff?.invoke()
        svc.sendBroadcast(Intent("com.qualario.Dashie.SCREEN_OFF"))
        return okResponse("Screen turned off")
    }

    fun setOverlayMessage(params: HashMap<String, Any>): Response {
        val text = params["text"] as? String
            ?: return errorResponse(this, "Missing 'text' parameter")

        // Optional duration parameter (default 3000ms)
        val durationStr = params["duration"] as? String
        // A duration that is missing or not an integer becomes 3000, so duration=abc shows the
        // message for 3000 ms. Zero or negative values are passed through as they are.
        val duration = durationStr?.toIntOrNull() ?: 3000

        Log.d("NorriVexService", "API: setOverlayMessage requested: $text ($duration ms)")
        val svc = apiHolder.service as NorriVexApiService
        svc.setOverlayMessage?.invoke(text, duration)
        return okResponse("Showing message: $text")
    }

    /**
     * The stream URL is read only after a successful start. An unset getRtspStreamUrl hook makes
     * streamUrl an empty string.
     */
    fun startRtspStream(): Response {
        Log.d("NorriVexService", "API: startRtspStream requested")
        val svc = apiHolder.service as NorriVexApiService
        val success = svc.startRtspStream?.invoke() ?: false
        return if (success) {
            val streamUrl = svc.getRtspStreamUrl?.invoke() ?: ""
            Log.i("NorriVexAPI", "RTSP stream started via API: $streamUrl")
            val json = JSONObject()
            json.put("status", "OK")
            json.put("message", "RTSP stream started")
            json.put("streamUrl", streamUrl)
            newFixedLengthResponse(Response.Status.OK, "application/json", json.toString())
        } else {
            errorResponse(this, "Failed to start RTSP stream")
        }
    }

    /**
     * Blocks the NanoHTTPD worker thread until the service delivers a photo or 10 seconds pass.
     * The callback stores the bytes and releases the latch. When no camshot hook is set, the
     * callback runs at once with null, so await returns immediately and the request fails. A JPEG
     * reply needs both the latch released in time and non-null data, and it is sent with its exact
     * byte length.
     */
    @Throws(java.lang.InterruptedException::class)
    fun getCamshot(): Response {
        Log.d("NorriVexAPI", "API: getCamshot requested")

        // Request a photo via callback
        val latch = java.util.concurrent.CountDownLatch(1)
        var photoData: ByteArray? = null

        val callback: (ByteArray?) -> Unit = { data ->
            photoData = data
            latch.countDown()
        }

        Log.d("NorriVexService", "API: getCamshot requested")
        val svc = apiHolder.service as NorriVexApiService
        if (svc.getCamshotCallback != null) {
            svc.getCamshotCallback?.invoke(callback)
        } else {
            Log.e("NorriVexService", "getCamshotCallback not set")
            // Invoke callback with null to signal failure
            callback.invoke(null)
        }

        // Wait up to 10 seconds for the photo
        val received = latch.await(10, java.util.concurrent.TimeUnit.SECONDS)

        if (received && photoData != null) {
            Log.i("NorriVexAPI", "Returning camera image: " + photoData!!.size + " bytes")
            return newFixedLengthResponse(
                Response.Status.OK,
                "image/jpeg",
                java.io.ByteArrayInputStream(photoData),
                photoData!!.size.toLong()
            )
        } else {
            Log.e("NorriVexAPI", "Camera capture failed or timed out")
            return errorResponse(this, "Camera capture failed")
        }
    }

    /**
     * The reply is always OK, whether or not a stream was running or a hook is set.
     */
    fun stopRtspStream(): Response {
        Log.d("NorriVexService", "API: stopRtspStream requested")
        val svc = apiHolder.service as NorriVexApiService
        svc.stopRtspStream?.invoke()
        Log.i("NorriVexAPI", "RTSP stream stopped via API")
        return okResponse("RTSP stream stopped")
    }

    /**
     * streamUrl is filled only while isStreaming is true, so a stale URL is never reported. Unset
     * hooks give false, "" and 0 clients.
     */
    @Throws(JSONException::class)
    fun getRtspStatus(): Response {
        val svc = apiHolder.service as NorriVexApiService
        val isStreaming = svc.isRtspStreaming?.invoke() ?: false
        val url = svc.getRtspStreamUrl?.invoke() ?: ""
        val clients = svc.getRtspClientCount?.invoke() ?: 0

        val json = JSONObject()
        json.put("status", "OK")
        json.put("isStreaming", isStreaming)
        json.put("streamUrl", if (isStreaming) url else "")
        json.put("clientCount", clients)

        return newFixedLengthResponse(Response.Status.OK, "application/json", json.toString())
    }

    /**
     * Without a getRtspConfig hook, the reply uses 1280x720 and the HalitePreferences default fps,
     * bitrate and port.
     */
    fun getRtspConfig(): Response {
        val svc = apiHolder.service as NorriVexApiService
        val config = svc.getRtspConfig?.invoke() ?: RtspConfig(1280, 720, HalitePreferences.DEFAULT_RTSP_FPS, HalitePreferences.DEFAULT_RTSP_BITRATE, HalitePreferences.DEFAULT_RTSP_PORT)

        val json = JSONObject()
        json.put("status", "OK")
        json.put("width", config.width)
        json.put("height", config.height)
        json.put("fps", config.fps)
        json.put("bitrate", config.bitrate)
        json.put("port", config.port)

        return newFixedLengthResponse(Response.Status.OK, "application/json", json.toString())
    }

    /**
     * Both bounds are inclusive, so 1920x1080 and 3840x2160 pass while 300x200 or 4096x2160 are
     * rejected. The new values are only handed to the hook, and the reply sets requiresRestart
     * because a running stream is not restarted here.
     */
    fun setRtspResolution(params: HashMap<String, Any>): Response {
        val width = (params["width"] as? String)?.toIntOrNull()
            ?: return errorResponse(this, "Missing or invalid 'width' parameter")
        val height = (params["height"] as? String)?.toIntOrNull()
            ?: return errorResponse(this, "Missing or invalid 'height' parameter")

        if (width < 320 || width > 3840 || height < 240 || height > 2160) {
            return errorResponse(this, "Invalid resolution: ${width}x${height}. Valid range: 320-3840 x 240-2160")
        }

        Log.d("NorriVexService", "API: setRtspResolution requested: ${width}x${height}")
        val svc = apiHolder.service as NorriVexApiService
        svc.setRtspResolution?.invoke(width, height)
        Log.i("NorriVexAPI", "RTSP resolution set via API: ${width}x${height}")

        val json = JSONObject()
        json.put("status", "OK")
        json.put("message", "Resolution set to ${width}x${height}. Restart stream to apply.")
        json.put("width", width)
        json.put("height", height)
        json.put("requiresRestart", true)
        return newFixedLengthResponse(Response.Status.OK, "application/json", json.toString())
    }

    /**
     * Accepts 10 to 30 inclusive, so fps=30 passes and fps=60 is rejected. As with resolution, the
     * reply asks for a stream restart.
     */
    fun setRtspFps(params: HashMap<String, Any>): Response {
        val fps = (params["fps"] as? String)?.toIntOrNull()
            ?: return errorResponse(this, "Missing or invalid 'fps' parameter")

        if (fps < 10 || fps > 30) {
            return errorResponse(this, "Invalid FPS: $fps. Valid range: 10-30")
        }

        Log.d("NorriVexService", "API: setRtspFps requested: $fps")
        val svc = apiHolder.service as NorriVexApiService
        svc.setRtspFps?.invoke(fps)
        Log.i("NorriVexAPI", "RTSP FPS set via API: $fps")

        val json = JSONObject()
        json.put("status", "OK")
        json.put("message", "FPS set to $fps. Restart stream to apply.")
        json.put("fps", fps)
        json.put("requiresRestart", true)
        return newFixedLengthResponse(Response.Status.OK, "application/json", json.toString())
    }

    /**
     * Accepts 500000 to 10000000 bps inclusive. The message converts to Mbps by dividing by
     * 1_000_000.0, so 2500000 reads "2.5 Mbps" and 500000 reads "0.5 Mbps".
     */
    fun setRtspBitrate(params: HashMap<String, Any>): Response {
        val bitrate = (params["bitrate"] as? String)?.toIntOrNull()
            ?: return errorResponse(this, "Missing or invalid 'bitrate' parameter")

        if (bitrate < 500_000 || bitrate > 10_000_000) {
            return errorResponse(this, "Invalid bitrate: $bitrate. Valid range: 500000-10000000 bps")
        }

        Log.d("NorriVexService", "API: setRtspBitrate requested: $bitrate")
        val svc = apiHolder.service as NorriVexApiService
        svc.setRtspBitrate?.invoke(bitrate)
        Log.i("NorriVexAPI", "RTSP bitrate set via API: $bitrate bps")

        val json = JSONObject()
        json.put("status", "OK")
        json.put("message", "Bitrate set to ${bitrate / 1_000_000.0} Mbps. Restart stream to apply.")
        json.put("bitrate", bitrate)
        json.put("requiresRestart", true)
        return newFixedLengthResponse(Response.Status.OK, "application/json", json.toString())
    }

    /**
     * Builds one JSON snapshot of device, power, storage, network, app and service state,
     * pretty-printed with two-space indentation. Each service query falls back to a constant when
     * its hook is unset, and several fields are always fixed values.
     */
    @Throws(JSONException::class)
    fun deviceInfo(params: HashMap<String, Any>): Response {
        val svc = apiHolder.service as NorriVexApiService
        val type = params["type"] as? String

        // Device identifiers
        val deviceId = Build.SERIAL.let { if (it == "unknown") null else it } ?: "${Build.MANUFACTURER}_${Build.MODEL}".replace(" ", "_")

        // Battery (use sticky broadcast for current values)
        val batteryStatus = service.registerReceiver(null, android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED))
        val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        // Converts the raw level to a percentage: level 45 with scale 50 gives 90. With no intent,
        // level -1 over scale 100 gives -1, and a zero scale gives 0 to avoid dividing by zero.
        val batteryLevel = if (scale > 0) level * 100 / scale else 0
        val plugged = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
        // Any non-zero EXTRA_PLUGGED counts as plugged, so a value outside the three mapped below
        // reports plugged true with plugSource "None".
        val isPlugged = plugged != 0

        // Determine plug source
        val plugSource = when (plugged) {
            BatteryManager.BATTERY_PLUGGED_AC -> "AC"
            BatteryManager.BATTERY_PLUGGED_USB -> "USB"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "Wireless"
            else -> "None"
        }

        // Storage - use our App Specific Directory (not system root)
        var internalFree = 0L
        // StatFs runs on the app's files directory, so free and total describe that volume. Any
        // failure leaves both at 0.
        var internalTotal = 0L
        try {
            val dashieDir = java.io.File(service.filesDir.absolutePath)
            val stat = android.os.StatFs(dashieDir.absolutePath)
            internalFree = stat.availableBytes
            internalTotal = stat.totalBytes
        } catch (e: Exception) {
            // Ignore
        }

        // Memory
        val runtime = Runtime.getRuntime()
        // These are the JVM heap figures of this process, not the device's physical RAM.
        val freeMemory = runtime.freeMemory()
        val totalMemory = runtime.totalMemory()

        // Network info
        var ip4 = "0.0.0.0"
        // These defaults are reported whenever the lookups below fail or find nothing.
        var mac = "00:00:00:00:00:00"
        var wifiSignalLevel = 0
        var ssid = ""
        try {
            val interfaces = java.net.NetworkInterface.getNetworkInterfaces()
            // The label lets the inner loop stop the outer scan at the first match. Only up,
            // non-loopback interfaces are examined, and a dotted address is taken as IPv4, since
            // IPv6 text uses colons.
            interfaces@ while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                if (!networkInterface.isLoopback && networkInterface.isUp) {
                    val addresses = networkInterface.inetAddresses
                    while (addresses.hasMoreElements()) {
                        val addr = addresses.nextElement()
                        if (addr.hostAddress != null && addr.hostAddress!!.contains(".") && !addr.isLoopbackAddress) {
                            ip4 = addr.hostAddress ?: "0.0.0.0"
                            break@interfaces
                        }
                    }
                }
            }

            // WiFi info
            android.content.Context.WIFI_SERVICE.let { serviceName ->
                val wifiManager = service.applicationContext.getSystemService(serviceName) as? android.net.wifi.WifiManager
                // calculateSignalLevel with 100 levels maps the RSSI onto 0 to 99. The SSID is
                // stored with surrounding quotes, which are trimmed, so "\"Home\"" becomes Home. A
                // null MAC is replaced by the literal fallback shown.
                val wifiInfo = wifiManager?.connectionInfo
                if (wifiManager != null && wifiInfo != null) {
                    mac = wifiInfo.macAddress ?: "02:00:00:00:00:00"
                    wifiSignalLevel = android.net.wifi.WifiManager.calculateSignalLevel(wifiInfo.rssi, 100)
                    ssid = wifiInfo.ssid?.trim('"') ?: ""
                }
            }
        } catch (e: Exception) {
            // An exception in either the interface scan or the Wi-Fi lookup is logged as a
            // warning, and the defaults or any values already found are kept.
            AppLog.warn("Error getting network info: ", e.message, "NorriVexAPI")
        }

        // Build full DeviceInfo response
        val json = JSONObject()
        json.put("deviceID", deviceId)
        val deviceName = svc.getDeviceName?.invoke() ?: Build.MODEL
        json.put("deviceName", deviceName)
        json.put("deviceModel", Build.MODEL)
        json.put("deviceManufacturer", Build.MANUFACTURER)
        json.put("androidVersion", Build.VERSION.RELEASE)
        json.put("androidSdk", Build.VERSION.SDK_INT)
        json.put("batteryLevel", batteryLevel)
        json.put("plugged", isPlugged)
        json.put("plugSource", plugSource)
        // Uses the isScreenOn hook first, then PowerManager.isInteractive, then true. The same
        // chain is evaluated a second time for the screenOn key, so both keys carry the same
        // answer under two names.
        val isScreenOn = svc.isScreenOn?.invoke() ?: (svc.powerManager?.isInteractive ?: true)
        json.put("isScreenOn", isScreenOn)
        json.put("screenOn", svc.isScreenOn?.invoke() ?: (svc.powerManager?.isInteractive ?: true))
        // An unset brightness hook reports 128.
        val brightness = svc.getScreenBrightness?.invoke() ?: 128
        json.put("screenBrightness", brightness)
        // screenOrientation, maintenanceMode, isDeviceAdmin and isDeviceOwner are fixed values and
        // do not query the device.
        json.put("screenOrientation", 0)
        val ambientLight = svc.getAmbientLight?.invoke() ?: 0
        json.put("ambientLight", ambientLight)
        val inScreensaver = svc.isInScreensaver?.invoke() ?: false
        json.put("isInScreensaver", inScreensaver)
        val isKioskMode = true  // Always reported as kiosk mode
        json.put("kioskMode", isKioskMode)
        json.put("kioskLocked", svc.isKioskLocked?.invoke() ?: false)
        json.put("maintenanceMode", false)
        json.put("isDeviceAdmin", false)
        json.put("isDeviceOwner", false)
        json.put("lockAppExit", svc.lockAppExitEnabled?.invoke() ?: false)
        json.put("lockSettings", svc.lockSettingsEnabled?.invoke() ?: false)
        json.put("hasPinSet", svc.getPinStatus?.invoke() ?: false)
        json.put("isDarkMode", svc.getDarkMode?.invoke() ?: false)
        // Both substring checks are case-insensitive. When the pair matches, supportsDarkMode is
        // reported as false.
        val isFireTablet = Build.MANUFACTURER.lowercase().contains("amazon") && Build.MODEL.lowercase().contains("kf")
        json.put("isFireTablet", isFireTablet)
        json.put("supportsDarkMode", !isFireTablet)  // Assume supported unless Fire tablet
        // The fallbacks "dim", "local" and "." apply only when the matching getter hook is unset.
        val screensaverMode = svc.getScreensaverMode?.invoke() ?: "dim"
        json.put("screensaverMode", screensaverMode)
        val photoSrc = svc.getPhotoSource?.invoke() ?: "local"
        json.put("photoSource", photoSrc)
        val haFolder = svc.getHaMediaFolder?.invoke() ?: "."
        json.put("haMediaFolder", haFolder)
        json.put("foregroundApp", service.packageName)
        json.put("motionDetectorStatus", 0)
        val currentPage = svc.getCurrentUrl?.invoke() ?: ""
        json.put("currentPage", currentPage)
        // Without a getStartUrl hook, this reads the haUrl preference that setStringSetting's
        // startUrl key writes.
        json.put("startUrl", svc.getStartUrl?.invoke() ?: HalitePreferences(svc).haUrl)
        json.put("ip4", ip4)
        json.put("Mac", mac)
        json.put("wifiSignalLevel", wifiSignalLevel)
        json.put("ssid", ssid)
        json.put("internalStorageFreeSpace", internalFree)
        json.put("internalStorageTotalSpace", internalTotal)
        json.put("ramFreeMemory", freeMemory)
        json.put("ramTotalMemory", totalMemory)
        // Either package lookup failing yields "unknown" or 0 instead of an exception.
        // longVersionCode is used from API 28 (P) onward and the int versionCode below that.
        json.put("appVersionName", try { service.packageManager.getPackageInfo(service.packageName, 0).versionName ?: "unknown" } catch (e: Exception) { "unknown" })
        json.put("appVersionCode", try { service.packageManager.getPackageInfo(service.packageName, 0).let { if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) it.longVersionCode else it.versionCode.toLong() } } catch (e: Exception) { 0L })
        json.put("isLicensed", true)
        // Volume is read for STREAM_MUSIC, not the STREAM_ALARM default that setAudioVolume uses,
        // and is 50 when no hook is set.
        json.put("currentVolume", svc.getAudioVolume?.invoke(android.media.AudioManager.STREAM_MUSIC) ?: 50)

        // Settings sub-object
        val settings = JSONObject()
        // Apart from screenBrightness, which queries the hook again with the same 128 fallback,
        // every value in this settings object is a constant.
        settings.put("motionDetection", true)  // Motion detection is turned on
        val currentBrightness = svc.getScreenBrightness?.invoke() ?: 128
        settings.put("screenBrightness", currentBrightness)
        settings.put("screensaverBrightness", 10)
        settings.put("timeToScreensaverV2", 300)  // Screensaver delay in seconds (5 minutes)
        settings.put("timeToScreenOffV2", 600)  // Screen off delay in seconds (10 minutes)
        settings.put("mqttEnabled", false)
        settings.put("mqttEventTopic", "")
        json.put("settings", settings)

        // toString(2) pretty-prints the JSON with two-space indentation, unlike the compact
        // replies elsewhere.
        return newFixedLengthResponse(Response.Status.OK, "application/json", json.toString(2))
    }

    /**
     * NanoHTTPD.start binds port 2323 and begins accepting requests on background threads, so
     * serve can run only after this call. It throws an IOException if the port cannot be bound.
     */
    fun startServer() {
        start()
        Log.i("NorriVexAPI", "Fully Kiosk API server started on port 2323")
    }

    /**
     * After stop, the port is closed and no further requests reach serve.
     */
    fun stopServer() {
        stop()
        Log.i("NorriVexAPI", "Fully Kiosk API server stopped")
    }
}
