package app.bridge

/** A bridge call with a text, run on the WebView's thread: 0 HA login, 3 load URL, 4 speak. */
class StringTask(private val bridge: JsBridge, private val text: String, private val kind: Int) : Runnable {
    override fun run() {
        val activity = bridge.activity
        // Kinds 1, 2 and any other value fall through to speak, not only 4.
        when (kind) {
            0 -> {
                // Home Assistant's login page hands over to the native login (HaliteAuthManager)
                activity.authManager?.resetCancelledFlag()
                bridge.webView.loadUrl(text)
            }
            // Kind 3 hands the URL to the activity, which loads it as the dashboard, not straight
            // into the WebView.
            3 -> activity.loadDashboard(text)
            else -> activity.voiceCoordinator?.speak(text)
        }
    }
}
