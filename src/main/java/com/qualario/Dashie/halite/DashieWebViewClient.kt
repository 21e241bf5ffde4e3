package com.qualario.Dashie.halite

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.qualario.Dashie.MainActivity

/**
 * The dashboard's web view client: Home Assistant's login page goes to the native login; a
 * loaded dashboard has its tokens read (deferred) and, with consent, telemetry injected (delayed).
 */
class DashieWebViewClient(private val activity: MainActivity) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Without an authManager, page starts are not reported.
        activity.authManager?.onPageStarted(url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        Log.i(TAG, "Page loaded: $url")
        // Pages under /auth/ (the login flow) get neither the token read nor telemetry.
        if (url.contains("/auth/")) return
        // Posted so the work runs after this callback returns. The second runnable runs one second
        // later.
        view.post(WebViewClientRunnable(this, 0))
        view.postDelayed(WebViewClientRunnable(this, 1), 1000)
    }

    companion object {
        private const val TAG = "DashieWebViewClient"

        /** After a dashboard load: keep the page's tokens. */
        @JvmStatic
        fun runDeferredTask(client: DashieWebViewClient) {
            val activity = client.activity
            // Without preferences there is nowhere to keep tokens, so nothing is read.
            val prefs = activity.halitePrefs ?: return
            HaTokenExtractor.extractTokens(activity.webView, prefs) { found -> Log.d(TAG, "Tokens on page: $found") }
        }

        /** A second after a dashboard load: the telemetry script, when the user consented. */
        @JvmStatic
        fun runDelayedTask(client: DashieWebViewClient) {
            // A null preference object counts as no consent.
            if (client.activity.halitePrefs?.dashboardTelemetryEnabled == true) {
                client.activity.telemetryBridge?.injectTelemetryScript()
            }
        }
    }
}
