package com.qualario.Dashie

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import androidx.activity.ComponentActivity
import app.resources2.LayoutIds
import app.resources2.ViewIds
import com.qualario.Dashie.halite.DashieWebChromeClient
import com.qualario.Dashie.halite.HaUrlSetupActivity
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.MdnsResolver
import kotlin.concurrent.thread

/**
 * The launcher: the Home Assistant dashboard in a full-screen WebView.
 */
class MainActivity : ComponentActivity() {
    val logTag = "DashieMain"
    var halitePrefs: HalitePreferences? = null
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = HalitePreferences(this)
        halitePrefs = prefs
        if (!prefs.isSetupComplete) {
            startActivity(Intent(this, HaUrlSetupActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
            return
        }
        setContentView(LayoutIds.activity_main)
        webView = findViewById(ViewIds.dashboardWebView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = DashieWebChromeClient()
        loadDashboard(prefs.haUrl)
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
