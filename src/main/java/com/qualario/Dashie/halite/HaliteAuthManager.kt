package com.qualario.Dashie.halite

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * Native Home Assistant login: when the dashboard lands on Home Assistant's login page, signs in
 * again with the stored credentials or opens HaLoginActivity, then hands the tokens to the page.
 */
class HaliteAuthManager(
    private val activity: Activity,
    private val webView: WebView,
    private val prefs: HalitePreferences,
    private val callback: AuthCallback
) {
    interface AuthCallback {
        fun onHaLoginCompleted()
        fun onReconfigureRequested()
    }

    /** Launches HaLoginActivity; its result comes back through [onLoginResult]. */
    var loginLauncher: ActivityResultLauncher<Intent>? = null

    private var loginCancelled = false
    private var loginInProgress = false

    /**
     * Called for each page the dashboard starts loading. Returns true when the page is Home
     * Assistant's login page and the native login takes over.
     */
    fun onPageStarted(url: String): Boolean {
        if (!url.contains("/auth/authorize") || !prefs.useNativeLogin || loginCancelled || loginInProgress) return false
        loginInProgress = true
        if (prefs.shouldAutoLogin()) {
            Log.i(TAG, "🔐 Login page - signing in with stored credentials")
            val base = baseUrl(prefs.haUrl)
            thread {
                val tokens = try {
                    login(base, prefs.haUsername, prefs.haPassword)
                } catch (e: Exception) {
                    Log.w(TAG, "🔐 Stored credentials failed: ${e.message}")
                    null
                }
                activity.runOnUiThread {
                    if (tokens != null) {
                        prefs.updateHaTokens(tokens.getString("access_token"), tokens.optString("refresh_token"), tokens.optLong("expires_in", 1800))
                        completeLogin()
                    } else {
                        openLoginScreen()
                    }
                }
            }
        } else {
            openLoginScreen()
        }
        return true
    }

    private fun openLoginScreen() {
        Log.i(TAG, "🔐 Login page - opening native login")
        loginLauncher?.launch(Intent(activity, HaLoginActivity::class.java))
    }

    fun onLoginResult(result: ActivityResult) {
        loginInProgress = false
        when (result.resultCode) {
            Activity.RESULT_OK -> completeLogin()
            HaLoginActivity.RESULT_RECONFIGURE -> callback.onReconfigureRequested()
            else -> {
                // The web login page stays; it is not replaced again until the cache is cleared
                loginCancelled = true
                Log.i(TAG, "🔐 Native login cancelled - web login stays")
            }
        }
    }

    /** Stores the tokens in the page the way the frontend keeps them, then loads the dashboard. */
    private fun completeLogin() {
        loginInProgress = false
        val base = baseUrl(prefs.haUrl)
        val tokens = JSONObject()
            .put("access_token", prefs.haAccessToken)
            .put("refresh_token", prefs.haRefreshToken)
            .put("token_type", "Bearer")
            .put("expires_in", (prefs.haTokenExpiry - System.currentTimeMillis()) / 1000)
            .put("expires", prefs.haTokenExpiry)
            .put("hassUrl", base)
            .put("clientId", "$base/")
        webView.evaluateJavascript(
            "localStorage.setItem('hassTokens', " + JSONObject.quote(tokens.toString()) + "); 'ok';",
            { onScriptResult(it) }
        )
        webView.loadUrl(prefs.haUrl)
        callback.onHaLoginCompleted()
    }

    fun resetCancelledFlag() {
        loginCancelled = false
    }

    companion object {
        private const val TAG = "HaliteAuthManager"

        @JvmStatic
        fun onScriptResult(result: String?) {
            Log.d(TAG, "Token injection result: $result")
        }

        /** "http://host:8123/lovelace/0" -> "http://host:8123" */
        @JvmStatic
        fun baseUrl(url: String): String {
            val uri = URI(url.trim())
            return uri.scheme + "://" + uri.rawAuthority
        }

        /**
         * Home Assistant's login flow: start a flow, send the username and password, then trade
         * the code for tokens. Returns the token answer; throws with the server's reason.
         */
        @JvmStatic
        fun login(base: String, username: String, password: String): JSONObject {
            val clientId = "$base/"
            val flow = post(
                "$base/auth/login_flow",
                JSONObject().put("client_id", clientId).put("handler", org.json.JSONArray().put("homeassistant").put(JSONObject.NULL))
                    .put("redirect_uri", clientId).toString(),
                "application/json"
            )
            val step = post(
                "$base/auth/login_flow/" + flow.getString("flow_id"),
                JSONObject().put("client_id", clientId).put("username", username).put("password", password).toString(),
                "application/json"
            )
            if (step.optString("type") != "create_entry") {
                throw IllegalStateException(step.optJSONObject("errors")?.optString("base")?.ifEmpty { null } ?: "invalid_auth")
            }
            return post(
                "$base/auth/token",
                "grant_type=authorization_code&code=" + URLEncoder.encode(step.getString("result"), "UTF-8") +
                    "&client_id=" + URLEncoder.encode(clientId, "UTF-8"),
                "application/x-www-form-urlencoded"
            )
        }

        /** POSTs [body] and returns the JSON answer; throws on an HTTP error status. */
        @JvmStatic
        fun post(url: String, body: String, contentType: String): JSONObject {
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", contentType)
                conn.outputStream.use { it.write(body.toByteArray()) }
                val code = conn.responseCode
                val text = (if (code < 400) conn.inputStream else conn.errorStream).bufferedReader().use { it.readText() }
                if (code >= 400) throw IllegalStateException("HTTP $code: $text")
                return JSONObject(text)
            } finally {
                conn.disconnect()
            }
        }
    }
}
