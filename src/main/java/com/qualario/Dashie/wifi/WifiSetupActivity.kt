package com.qualario.Dashie.wifi

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.ComponentActivity
import app.resources2.DrawableRes
import app.resources2.LayoutIds
import app.resources2.ViewIds

/**
 * Wi-Fi setup, opened from the dashboard's JS bridge (openWifiSetup): lists the scanned networks
 * with their signal and security, joins the one tapped (asking for a password when it is secured),
 * shows the connection state and goes back to the dashboard once connected.
 */
@Suppress("DEPRECATION")
class WifiSetupActivity : ComponentActivity() {

    private val TAG = "WifiSetup"

    private lateinit var wifiManager: WifiManager
    private lateinit var statusText: TextView
    private lateinit var adapter: NetworkAdapter
    private val handler = Handler(Looper.getMainLooper())

    // The network being joined, and how many times its connection has been checked
    private var pendingSsid: String? = null
    private var checks = 0

    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showNetworks()
        }
    }

    private val checkConnection = object : Runnable {
        override fun run() {
            // A null pendingSsid means the join finished, failed or was replaced, so stray runs
            // stop here.
            val ssid = pendingSsid ?: return
            if (currentSsid() == ssid) {
                Log.i(TAG, "Connected to $ssid")
                pendingSsid = null
                statusText.text = "Connected to $ssid"
                // Back to the dashboard once the state has been seen
                handler.postDelayed({ finish() }, 1500)
            } else if (++checks < 15) {
                handler.postDelayed(this, 1000)
            } else {
                Log.w(TAG, "No connection to $ssid")
                pendingSsid = null
                statusText.text = "Could not connect to $ssid"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_wifi_setup)

        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        statusText = findViewById(ViewIds.statusText)
        adapter = NetworkAdapter(this)
        val networkList = findViewById<ListView>(ViewIds.networkList)
        networkList.adapter = adapter
        networkList.setOnItemClickListener { _, _, position, _ ->
            onNetworkSelected(adapter.getItem(position)!!)
        }

        val ssid = currentSsid()
        statusText.text = if (ssid != null) "Connected to $ssid" else "Not connected"

        // Registered before startScan so this scan's results are caught. showNetworks first fills
        // the list from cached results.
        registerReceiver(scanReceiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        showNetworks()
        wifiManager.startScan()
    }

    override fun onDestroy() {
        unregisterReceiver(scanReceiver)
        // Drops pending checks and the delayed finish so none runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /** The latest scan results, strongest first, one row per network name. */
    private fun showNetworks() {
        val results = wifiManager.scanResults ?: emptyList()
        adapter.clear()
        // Hidden networks have an empty SSID and are left out. Level is in dBm, so -45 sorts
        // before -70. distinctBy keeps the first entry, which is the strongest access point for
        // each name.
        adapter.addAll(results.filter { it.SSID.isNotEmpty() }
            .sortedByDescending { it.level }
            .distinctBy { it.SSID })
        Log.d(TAG, "Networks: ${adapter.count}")
    }

    private fun onNetworkSelected(result: ScanResult) {
        if (!isSecured(result)) {
            connect(result.SSID, null)
            return
        }
        val dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialog_wifi_password, null)
        dialogView.findViewById<TextView>(ViewIds.networkNameText).text = result.SSID
        val passwordInput = dialogView.findViewById<EditText>(ViewIds.passwordInput)
        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .create()
        dialogView.findViewById<Button>(ViewIds.connectButton).setOnClickListener {
            val password = passwordInput.text.toString()
            // A secured network can't be joined without its password: the dialog stays open
            if (password.isEmpty()) {
                passwordInput.error = "Enter the password"
                return@setOnClickListener
            }
            dialog.dismiss()
            connect(result.SSID, password)
        }
        dialog.show()
    }

    /** Adds the network to WifiManager and joins it; the state shows as the join proceeds. */
    private fun connect(ssid: String, password: String?) {
        Log.i(TAG, "Connecting to $ssid")
        val config = WifiConfiguration()
        // WifiConfiguration expects the SSID and passphrase in double quotes. An unquoted
        // preSharedKey is read as hex.
        config.SSID = "\"" + ssid + "\""
        if (password == null) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        } else {
            config.preSharedKey = "\"" + password + "\""
        }
        val networkId = wifiManager.addNetwork(config)
        // addNetwork returns -1 when the configuration is refused.
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            Log.w(TAG, "WifiManager refused $ssid")
            statusText.text = "Could not connect to $ssid"
            return
        }
        wifiManager.reconnect()
        statusText.text = "Connecting to $ssid…"
        // A new join replaces any earlier one, and the check count starts again.
        handler.removeCallbacks(checkConnection)
        pendingSsid = ssid
        checks = 0
        handler.postDelayed(checkConnection, 1000)
    }

    private fun currentSsid(): String? {
        // The platform returns the SSID quoted, or "<unknown ssid>" when not connected. Both
        // become a bare name or null.
        val ssid = wifiManager.connectionInfo?.ssid?.replace("\"", "")
        return if (ssid == null || ssid == "<unknown ssid>" || ssid.isEmpty()) null else ssid
    }

    private fun isSecured(result: ScanResult): Boolean =
        listOf("WEP", "PSK", "SAE", "EAP").any { result.capabilities.contains(it) }

    /** One row per network: its name, its security and a signal icon (levels 0-4). */
    private inner class NetworkAdapter(context: Context) :
        ArrayAdapter<ScanResult>(context, LayoutIds.item_wifi_network) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView
                ?: LayoutInflater.from(context).inflate(LayoutIds.item_wifi_network, parent, false)
            val result = getItem(position)!!
            view.findViewById<TextView>(ViewIds.networkName).text = result.SSID
            view.findViewById<TextView>(ViewIds.networkStatus).text =
                if (isSecured(result)) "Secured" else "Open"
            val icons = intArrayOf(DrawableRes.ic_wifi_signal_0, DrawableRes.ic_wifi_signal_1,
                DrawableRes.ic_wifi_signal_2, DrawableRes.ic_wifi_signal_3, DrawableRes.ic_wifi_signal_4)
            view.findViewById<ImageView>(ViewIds.signalIcon)
                .setImageResource(icons[WifiManager.calculateSignalLevel(result.level, 5)])
            return view
        }
    }
}
