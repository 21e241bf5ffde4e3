package app.bridge

import android.util.Log
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * The page's Home Assistant request, made by the app (no CORS): [method] [url] with the bearer
 * token (the stored one when the page sends none); the answer goes to the page's
 * window.onHAProxyResponse(requestId, {status, body} or {status: 0, error}).
 */
class HaProxyRequest(
    private val url: String,
    private val method: String,
    private val token: String,
    private val jsonBody: String?,
    private val requestId: String,
    private val bridge: JsBridge
) : Runnable {
    /**
     * Blocking network I/O, so run this off the main thread. Only the final evaluateJavascript is
     * posted to the WebView's thread, where it must run.
     */
    override fun run() {
        val response = JSONObject()
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            // HttpURLConnection accepts only upper-case method names; a lower-case "get" would
            // throw ProtocolException. A method it does not support also ends in the catch with
            // status 0.
            connection.requestMethod = method.uppercase()
            // An empty token from the page falls back to the stored Home Assistant token.
            connection.setRequestProperty("Authorization", "Bearer " + token.ifEmpty { bridge.getHaToken() })
            connection.setRequestProperty("Content-Type", "application/json")
            // The body is sent only when present and non-empty; a request without one has no
            // output stream.
            if (!jsonBody.isNullOrEmpty()) {
                connection.doOutput = true
                connection.outputStream.use { it.write(jsonBody.toByteArray()) }
            }
            val status = connection.responseCode
            // For 4xx and 5xx the input stream throws, so the error stream is read. It can be
            // null, which gives an empty body.
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            response.put("status", status).put("body", stream?.bufferedReader()?.use { it.readText() } ?: "")
            connection.disconnect()
        } catch (e: Exception) {
            Log.e("DashieJSBridge", "🏠 callHAProxy failed: ${e.message}")
            // Status 0 marks "no HTTP answer". When the exception has no message, its toString is
            // sent instead.
            response.put("status", 0).put("error", e.message ?: e.toString())
        }
        // quote makes requestId a valid JS string literal, with quotes and backslashes escaped.
        // The JSONObject prints as a JS object literal.
        val js = "if (window.onHAProxyResponse) window.onHAProxyResponse(" + JSONObject.quote(requestId) + ", " + response + ");"
        bridge.webView.post { bridge.webView.evaluateJavascript(js, null) }
    }
}
