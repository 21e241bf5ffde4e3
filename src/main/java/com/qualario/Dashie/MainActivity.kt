package com.qualario.Dashie

import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import androidx.activity.ComponentActivity
import app.resources2.LayoutIds
import app.resources2.ViewIds
import com.qualario.Dashie.halite.DashieWebChromeClient
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.HaliteScreenController
import com.qualario.Dashie.halite.MdnsResolver
import kotlin.concurrent.thread

/**
 * The launcher: the Home Assistant dashboard in a full-screen WebView.
 */
class MainActivity : ComponentActivity() {
    val logTag = "DashieMain"
    var halitePrefs: HalitePreferences? = null
    lateinit var webView: WebView
    var screenController: HaliteScreenController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = HalitePreferences(this)
        halitePrefs = prefs
        setContentView(LayoutIds.activity_main)
        webView = findViewById(ViewIds.dashboardWebView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = DashieWebChromeClient()
        loadDashboard(prefs.haUrl)
        screenController = HaliteScreenController(this, prefs, webView)
    }

    /** Any touch restarts the screensaver timeout. */
    override fun onUserInteraction() {
        super.onUserInteraction()
        screenController?.screenDimmer?.resetTimer()
    }

    /** Loads the dashboard URL, resolving a `.local` host first (off the main thread). */
    fun loadDashboard(url: String) {
        if (!MdnsResolver.isLocalUrl(url)) {
            Log.i(logTag, "Loading dashboard: $url")
            webView.loadUrl(url)
            return
        }
        thread {
            val resolved = MdnsResolver(this).transformUrl(url)
            runOnUiThread {
                Log.i(logTag, "Loading dashboard: $resolved")
                webView.loadUrl(resolved)
            }
        }
    }
}
