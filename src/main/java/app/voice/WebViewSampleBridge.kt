/*
 * Forwards wake word heartbeats and live WAV samples into the page shown in the activity's
 * WebView, with caseIndex choosing between them. Both paths post their work to the WebView rather
 * than calling it directly, because WebView methods must run on its UI thread.
 */
package app.voice

import android.util.Base64
import android.util.Log

import app.bridge.JsBridge

import app.dispatch.ArgsRunnable

/**
 * Two-argument wake word callbacks forwarded to the WebView; [caseIndex]
 * selects the heartbeat (0) or the live sample upload.
 */
class WebViewSampleBridge(
    private val bridge: JsBridge,
    private val caseIndex: Int
) : (Any?, Any?) -> Unit {

    override fun invoke(arg0: Any?, arg1: Any?) {
        when (caseIndex) {
            0 -> {
                val confidence = arg0 as Float
                val threshold = arg1 as Float
                val activity = bridge.activity

                // The page handler is called only if it is defined, so a page without it ignores
                // heartbeats. The Floats appear in Kotlin's toString form, such as 0.42 and 0.5.
                val js = """
            if (typeof window.onDashieWakeWordHeartbeat === 'function') {
                window.onDashieWakeWordHeartbeat($confidence, $threshold);
            }
        """.trimIndent()
                // post moves evaluateJavascript onto the WebView's thread, and the null callback
                // discards any result.
                activity.webView.post { activity.webView.evaluateJavascript(js, null) }
            }
            else -> {
                val wavData = arg0 as ByteArray
                val metadata = arg1 as String
                val activity = bridge.activity
                Log.d("LiveSampleUpload", "\uD83D\uDCE4 Sending sample to WebView (${wavData.size} bytes)")
                // NO_WRAP keeps the Base64 output on one line, so it can sit inside a JavaScript
                // string literal.
                val base64Audio = Base64.encodeToString(wavData, Base64.NO_WRAP)
                // Escape the metadata for use inside a single-quoted JavaScript string
                val escapedMetadata = metadata
                    .replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                Log.d(
                    "LiveSampleUpload",
                    "\uD83D\uDCE4 Base64 audio length: ${base64Audio.length}, metadata: ${escapedMetadata.take(100)}..."
                )
                // The encoded audio and the escaped metadata go to the posted ArgsRunnable with
                // index 3.
                activity.webView.post(ArgsRunnable(activity, base64Audio, escapedMetadata, 3))
            }
        }
    }
}
