package com.qualario.Dashie.halite

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import app.norrivex.ResultCallbackAdapter
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * Home Assistant tokens: reads the frontend's stored tokens (localStorage "hassTokens") from the
 * page, refreshes the access token at /auth/token and keeps them in HalitePreferences.
 */
object HaTokenExtractor {
    private const val TAG = "HaTokenExtractor"

    /**
     * The script returns the stored string as it is, or null when there is none; the JSON is
     * parsed in onTokenScriptResult, not in the page.
     */
    private const val TOKEN_SCRIPT = "(function() { return localStorage.getItem('hassTokens'); })();"

    /** Tokens as the page stores them. */
    data class TokenResult(val accessToken: String, val refreshToken: String?, val expiresIn: Long)

    /** Outcome of a refresh at the server. */
    data class RefreshResult(val success: Boolean, val accessToken: String?, val expiresIn: Long, val error: String?)

    /** Reads the page's tokens and stores them; [callback] gets true when tokens were found. */
    @JvmStatic
    fun extractTokens(webView: WebView, prefs: HalitePreferences, callback: (Boolean) -> Unit) {
        webView.evaluateJavascript(TOKEN_SCRIPT, ValueReceiver(0, ResultCallbackAdapter(prefs, 1, callback)))
    }

    @JvmStatic
    fun onTokenScriptResult(callback: (TokenResult?) -> Unit, json: String?) {
        // evaluateJavascript hands back the JSON encoding of the returned string, or "null"
        val result = try {
            // evaluateJavascript gives a JSON literal, so wrapping it as {"v":...} lets JSONObject
            // decode the quoted string first. No stored tokens or malformed JSON end in the catch
            // and give null.
            val tokens = JSONObject(JSONObject("{\"v\":$json}").getString("v"))
            // access_token is required. A missing refresh_token comes back from optString as ""
            // and becomes null. expires_in defaults to 1800 seconds.
            TokenResult(tokens.getString("access_token"), tokens.optString("refresh_token").ifEmpty { null }, tokens.optLong("expires_in", 1800))
        } catch (e: Exception) {
            null
        }
        callback(result)
    }

    @JvmStatic
    fun handleTokenResult(prefs: HalitePreferences, callback: (Boolean) -> Unit, result: TokenResult?) {
        if (result != null) {
            prefs.updateHaTokens(result.accessToken, result.refreshToken, result.expiresIn)
            Log.i(TAG, "🔑 Tokens read from the page")
        }
        // Always called, with true only when tokens were found and stored.
        callback(result != null)
    }

    /** Refreshes the access token with the stored refresh token; [callback] runs on the main thread. */
    @JvmStatic
    fun refreshToken(prefs: HalitePreferences, callback: (RefreshResult) -> Unit) {
        // An unparsable haUrl throws here, on the calling thread, before any thread starts.
        val base = HaliteAuthManager.baseUrl(prefs.haUrl)
        val refreshToken = prefs.haRefreshToken
        thread {
            // With no stored refresh token the result is a failure and no request is sent.
            val result = if (refreshToken.isEmpty()) RefreshResult(false, null, 0, "no_refresh_token") else try {
                // client_id must be the base URL with a trailing slash, the same id that login()
                // used to obtain the tokens.
                val json = HaliteAuthManager.post(
                    "$base/auth/token",
                    "grant_type=refresh_token&refresh_token=" + URLEncoder.encode(refreshToken, "UTF-8") +
                        "&client_id=" + URLEncoder.encode("$base/", "UTF-8"),
                    "application/x-www-form-urlencoded"
                )
                RefreshResult(true, json.getString("access_token"), json.optLong("expires_in", 1800), null)
            } catch (e: Exception) {
                RefreshResult(false, null, 0, e.message)
            }
            // Prefs are written on the worker thread before the callback is posted, so the
            // callback already reads the new token from prefs.
            if (result.success) prefs.updateHaTokens(result.accessToken!!, null, result.expiresIn)
            Log.i(TAG, "🔑 Token refresh: success=${result.success} error=${result.error}")
            // The callback is posted to the main looper because handleRefreshResult calls into the
            // WebView.
            Handler(Looper.getMainLooper()).post { callback(result) }
        }
    }

    /** Refreshes the token and hands the new one to the page; [callback] gets the outcome. */
    @JvmStatic
    fun refreshTokenInWebView(webView: WebView, prefs: HalitePreferences, callback: (Boolean) -> Unit) {
        refreshToken(prefs) { result -> handleRefreshResult(result, webView, callback) }
    }

    @JvmStatic
    fun handleRefreshResult(result: RefreshResult, webView: WebView, callback: (Boolean) -> Unit) {
        if (result.success) {
            // expires is in milliseconds since the epoch. For example, expiresIn 1800 gives
            // Date.now() + 1 800 000.
            webView.evaluateJavascript(
                "(function() { var t = JSON.parse(localStorage.getItem('hassTokens') || '{}');" +
                    " t.access_token = '${result.accessToken}'; t.expires_in = ${result.expiresIn};" +
                    " t.expires = Date.now() + ${result.expiresIn * 1000};" +
                    " localStorage.setItem('hassTokens', JSON.stringify(t)); return 'ok'; })();",
                StringValueCallback(0)
            )
        }
        // Reports right away, without waiting for the page script to finish.
        callback(result.success)
    }

    /** A current access token for [callback], refreshed first when the stored one has expired. */
    @JvmStatic
    fun getValidToken(webView: WebView, prefs: HalitePreferences, callback: (String?) -> Unit) {
        // A missing or expired token is refreshed first. The callback then gets the newly stored
        // token, or null if the refresh failed.
        if (prefs.hasHaAccessToken && !prefs.isHaTokenExpired) {
            callback(prefs.haAccessToken)
        } else {
            @Suppress("UNCHECKED_CAST")
            refreshTokenInWebView(webView, prefs, TokenExtractorCallback(webView, prefs, callback) as (Boolean) -> Unit)
        }
    }

    /**
     * On success this reads the token that refreshToken has just stored in prefs.
     */
    @JvmStatic
    fun onTokenRefreshed(callback: (String?) -> Unit, webView: WebView, prefs: HalitePreferences, success: Boolean): Any =
        callback(if (success) prefs.haAccessToken else null)

    /** Hands the page's stored access token to the page's callback [callbackId] for [deviceId]. */
    @JvmStatic
    fun injectTokenScript(webView: WebView, callbackId: String, deviceId: String) {
        // The page callback is looked up on window by name. If none exists nothing is called; a
        // page without a token passes null.
        webView.evaluateJavascript(
            "(function() { var t = JSON.parse(localStorage.getItem('hassTokens') || '{}');" +
                " if (window['$callbackId']) window['$callbackId'](t.access_token || null, '$deviceId'); return 'ok'; })();",
            StringValueCallback(0)
        )
    }

    @JvmStatic
    fun onScriptResult(result: String?) {
        Log.d(TAG, "Token script result: $result")
    }
}
