package com.qualario.Dashie.halite.sidebar.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import app.resources2.LayoutIds
import app.resources2.ViewIds
import com.qualario.Dashie.halite.HalitePreferences

/**
 * Dialogs for camera streaming settings.
 */
class CameraStreamingDialogs(
    private val activity: Activity,
    private val halitePrefs: HalitePreferences
) {
    companion object {
        private const val TAG = "CameraStreamingDialogs"

        @JvmStatic
        fun toggleSwitch(switchView: Switch, view: View?) {
            // Tapping the row only flips the switch; saving and callbacks come from the
            // check-change listener, so they run once per change either way.
            switchView.isChecked = !switchView.isChecked
        }

        @JvmStatic
        fun onResolutionRowClick(dialogs: CameraStreamingDialogs, textView: TextView, view: View?) = dialogs.showResolutionOptionsDialog(textView)

        @JvmStatic
        fun onFrameRateRowClick(dialogs: CameraStreamingDialogs, textView: TextView, view: View?) = dialogs.showFrameRateOptionsDialog(textView)

        @JvmStatic
        fun dismissDialog(dialog: AlertDialog, view: View?) = dialog.dismiss()
    }

    // Callbacks
    var onStatusChanged: (() -> Unit)? = null
    var onStreamingEnabledChanged: ((Boolean) -> Unit)? = null  // Called when streaming toggle changes
    var getStreamUrl: (() -> String?)? = null
    var isStreamRunning: (() -> Boolean)? = null  // Check if RTSP server is actually running

    // Callbacks for live settings updates
    var onResolutionChanged: ((String) -> Unit)? = null
    var onFpsChanged: ((Int) -> Unit)? = null

    /**
     * Show the main camera streaming settings dialog.
     */
    @SuppressLint("SetTextI18n", "InflateParams")
    fun showCameraStreamingDialog() {
        val dialogView = LayoutInflater.from(activity).inflate(LayoutIds.dialog_camera_streaming, null)

        // Find views
        val rowStreamingEnabled = dialogView.findViewById<LinearLayout>(ViewIds.rowStreamingEnabled)
        val switchStreamingEnabled = dialogView.findViewById<Switch>(ViewIds.switchStreamingEnabled)
        val rowStreamUrl = dialogView.findViewById<LinearLayout>(ViewIds.rowStreamUrl)
        val textStreamUrl = dialogView.findViewById<TextView>(ViewIds.textStreamUrl)
        val rowResolution = dialogView.findViewById<LinearLayout>(ViewIds.rowResolution)
        val textResolutionValue = dialogView.findViewById<TextView>(ViewIds.textResolutionValue)
        val rowFrameRate = dialogView.findViewById<LinearLayout>(ViewIds.rowFrameRate)
        val textFrameRateValue = dialogView.findViewById<TextView>(ViewIds.textFrameRateValue)
        val buttonClose = dialogView.findViewById<Button>(ViewIds.buttonClose)

        // Initialize values
        switchStreamingEnabled.isChecked = halitePrefs.rtspEnabled
        textResolutionValue.text = halitePrefs.rtspResolution.uppercase()
        textFrameRateValue.text = "${halitePrefs.rtspFps} fps"

        // Handler for delayed URL display
        val handler = Handler(Looper.getMainLooper())
        var pendingUrlUpdate: Runnable? = null

        // Helper function to update UI visibility and URL from the switch state
        fun updateStreamingUi(delayUrlDisplay: Boolean = false) {
            val isStreamingEnabled = switchStreamingEnabled.isChecked
            // A null isStreamRunning counts as not running, so the URL row shows "Connecting..."
            // rather than an address.
            val serverRunning = isStreamRunning?.invoke() == true
            if (isStreamingEnabled) {
                // Streaming is enabled in settings - but check if server is actually running
                if (serverRunning) {
                    // Server is running - safe to show URL
                    rowStreamUrl.visibility = View.VISIBLE
                    val url = getStreamUrl?.invoke() ?: "rtsp://..."
                    textStreamUrl.text = url
                    // Cancel any pending updates
                    pendingUrlUpdate?.let { handler.removeCallbacks(it) }
                } else {
                    // Server not ready yet - show "Connecting..." and poll
                    rowStreamUrl.visibility = View.VISIBLE
                    textStreamUrl.text = "Connecting..."

                    // The initial call and a switch change pass true, so a server still
                    // starting is picked up while this dialog stays open.
                    if (delayUrlDisplay) {
                        // Cancel any previous poll loop
                        pendingUrlUpdate?.let { handler.removeCallbacks(it) }

                        // Poll every 500ms until server is running
                        var pollCount = 0
                        val maxPolls = 30  // ~15 seconds max
                        // Each tick reschedules itself, so pendingUrlUpdate always names the
                        // runnable that may still be queued and one removeCallbacks stops the
                        // whole chain.
                        val pollRunnable = object : Runnable {
                            override fun run() {
                                pollCount++
                                val running = isStreamRunning?.invoke() == true
                                if (running) {
                                    val url = getStreamUrl?.invoke() ?: "rtsp://..."
                                    textStreamUrl.text = url
                                    Log.i(TAG, "📹 RTSP server ready after ${pollCount * 500}ms")
                                } else if (pollCount < maxPolls) {
                                    handler.postDelayed(this, 500)
                                } else {
                                    textStreamUrl.text = "Failed to start"
                                    Log.w(TAG, "📹 RTSP server failed to start after ${maxPolls * 500 / 1000}s")
                                }
                            }
                        }
                        // Kept in the enclosing function's local so the dismiss listener and later
                        // toggles can cancel this loop.
                        pendingUrlUpdate = pollRunnable
                        handler.postDelayed(pollRunnable, 500)
                    }
                }
            } else {
                rowStreamUrl.visibility = View.GONE
                // Cancel any pending updates when disabling
                pendingUrlUpdate?.let { handler.removeCallbacks(it) }
            }
        }

        // Initial UI state - polls for the URL while the server starts
        updateStreamingUi(delayUrlDisplay = true)

        // Build dialog
        val dialog = AlertDialog.Builder(activity)
            .setView(dialogView)
            .setCancelable(true)
            .create()

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Clean up handler when dialog is dismissed
        dialog.setOnDismissListener {
            // Without this the loop could keep writing into the views of a dismissed dialog for up
            // to 15 s.
            pendingUrlUpdate?.let { handler.removeCallbacks(it) }
        }

        // Setup click listeners
        rowStreamingEnabled.setOnClickListener { toggleSwitch(switchStreamingEnabled, it) }

        // Fires only on an actual state change, so assigning the same value does not save or
        // notify again.
        switchStreamingEnabled.setOnCheckedChangeListener { _, isChecked ->
            halitePrefs.rtspEnabled = isChecked
            Log.i(TAG, "Streaming toggle changed: isChecked=$isChecked, callback=${if (onStreamingEnabledChanged != null) "exists" else "NULL"}")
            
            // When streaming is enabled, also enable motion detection
            if (isChecked) {
                // Turning streaming off leaves motion detection as it was; only enabling forces it
                // on.
                halitePrefs.rtspMotionDetection = true
            }
            
            // Preferences are written before the callbacks so that listeners reading halitePrefs
            // see the new values.
            onStreamingEnabledChanged?.invoke(isChecked)
            
            onStatusChanged?.invoke()
            Log.i(TAG, "Camera streaming ${if (isChecked) "enabled" else "disabled"}")
            
            // Update UI visibility with a delay for URL display when enabling
            updateStreamingUi(delayUrlDisplay = isChecked)
        }

        rowResolution.setOnClickListener(TextViewClickListener(this, textResolutionValue, 0))

        rowFrameRate.setOnClickListener(TextViewClickListener(this, textFrameRateValue, 1))

        buttonClose.setOnClickListener { dismissDialog(dialog, it) }

        dialog.show()

        // Apply immersive mode
        DialogHelper.applyImmersiveModeToDialog(dialog)
    }

    /**
     * Show resolution selection dialog.
     */
    private fun showResolutionOptionsDialog(textView: TextView) {
        val options = arrayOf(
            "480p (854x480)",
            "720p (1280x720)",
            "1080p (1920x1080)"
        )
        
        val values = arrayOf("480p", "720p", "1080p")
        
        val currentValue = halitePrefs.rtspResolution
        // A stored value outside this list opens the picker with 480p checked; nothing is saved
        // until an item is tapped.
        val currentIndex = values.indexOf(currentValue).takeIf { it >= 0 } ?: 0

        AlertDialog.Builder(activity)
            .setTitle("Stream Resolution")
            .setSingleChoiceItems(options, currentIndex) { dialog, which ->
                val newValue = values[which]
                halitePrefs.rtspResolution = newValue
                textView.text = newValue.uppercase()
                // Notify of the new setting
                onResolutionChanged?.invoke(newValue)
                onStatusChanged?.invoke()
                Log.i(TAG, "Resolution set to $newValue")
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Show frame rate selection dialog.
     */
    private fun showFrameRateOptionsDialog(textView: TextView) {
        val options = arrayOf(
            "10 fps (low bandwidth)",
            "15 fps (recommended)",
            "24 fps",
            "30 fps"
        )
        val values = intArrayOf(10, 15, 24, 30)
        val currentValue = halitePrefs.rtspFps
        // An unknown stored rate checks 15 fps, index 1, without changing the stored value.
        val currentIndex = values.indexOf(currentValue).takeIf { it >= 0 } ?: 1  // Default to 15fps

        AlertDialog.Builder(activity)
            .setTitle("Frame Rate")
            .setSingleChoiceItems(options, currentIndex) { dialog, which ->
                val newValue = values[which]
                halitePrefs.rtspFps = newValue
                textView.text = "$newValue fps"
                // Notify of the new setting
                onFpsChanged?.invoke(newValue)
                onStatusChanged?.invoke()
                Log.i(TAG, "FPS set to $newValue")
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Get camera streaming status summary.
     */
    fun getStatusSummary(): String {
        // When disabled the summary hides the saved resolution and rate instead of showing them.
        return if (halitePrefs.rtspEnabled) {
            "${halitePrefs.rtspResolution.uppercase()} / ${halitePrefs.rtspFps} fps"
        } else {
            "Not active"
        }
    }
}
