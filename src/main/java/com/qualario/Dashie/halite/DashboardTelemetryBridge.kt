package com.qualario.Dashie.halite

import android.util.Log
import android.webkit.WebView

/**
 * Dashboard telemetry (opt-in): a script in the dashboard page reports which view is shown and
 * how the page is built; the report is logged.
 */
class DashboardTelemetryBridge(private val webView: WebView) {
    /** The last report the page gave, as JSON. */
    var lastPayload: String? = null
        private set

    fun injectTelemetryScript() {
        Log.i(TAG, "📊 Injecting telemetry script")
        // The result is the JSON encoding of the script's return value. Because the script returns
        // a string, the logged payload is a quoted JSON string.
        webView.evaluateJavascript(SCRIPT) { payload -> onPayload(payload) }
    }

    private fun onPayload(payload: String?) {
        // The literal "null" means the script produced no value.
        if (payload == null || payload == "null") return
        lastPayload = payload
        Log.i(TAG, "📊 Dashboard telemetry: $payload")
    }

    companion object {
        private const val TAG = "DashboardTelemetry"

        /**
         * loadMs is null where performance.timing is missing. It is negative while the load event
         * has not ended, because loadEventEnd is then 0.
         */
        private const val SCRIPT = "(function() { return JSON.stringify({" +
            "path: location.pathname, title: document.title," +
            " cards: document.querySelectorAll('hui-card, [class*=card]').length," +
            " width: window.innerWidth, height: window.innerHeight," +
            " loadMs: performance.timing ? performance.timing.loadEventEnd - performance.timing.navigationStart : null" +
            "}); })();"
    }
}
