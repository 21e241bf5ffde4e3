package app.bridge

import android.content.Intent
import android.util.Log
import com.qualario.Dashie.halite.HaUrlSetupActivity

/**
 * The bridge's voice, kiosk and setup calls, run on the WebView's thread. (bridge, kind, 0) picks
 * the call by kind; (bridge, duration) is the microphone calibration, (bridge, gain) the AGC gain.
 */
class VoiceCoordinatorTask private constructor(
    private val bridge: JsBridge,
    private val kind: Int,
    private val duration: Int,
    private val gain: Float
) : Runnable {

    /**
     * marker is never read; kind alone picks the call, with no duration or gain.
     */
    constructor(bridge: JsBridge, kind: Int, marker: Byte) : this(bridge, kind, 0, 0f)
    constructor(bridge: JsBridge, duration: Int) : this(bridge, CALIBRATE, duration, 0f)
    constructor(bridge: JsBridge, gain: Float) : this(bridge, AGC, 0, gain)

    override fun run() {
        val activity = bridge.activity
        val voiceCoordinator = activity.voiceCoordinator
        // Kind 12, and any kind not listed, does nothing.
        when (kind) {
            0 -> voiceCoordinator?.startListening()
            // Three kinds all end the same way, by stopping listening.
            1, 4, 11 -> voiceCoordinator?.stopListening()
            2 -> voiceCoordinator?.stopWakeWordDetection()
            3 -> voiceCoordinator?.startWakeWordDetection()
            5 -> activity.startLockToApp()
            6 -> voiceCoordinator?.stopSpeaking()
            7 -> {
                try {
                    activity.stopLockTask()
                } catch (_: Exception) {
                    // Not pinned
                }
                // Immersive mode is turned off even when unpinning failed.
                activity.setImmersiveMode(false)
            }
            CALIBRATE -> Log.d("VoiceCoordinator", "Calibration ($duration ms) not used with Edge Impulse (automatic volume normalization)")
            AGC -> Log.d("VoiceCoordinator", "AGC gain $gain not used with Edge Impulse (automatic volume normalization)")
            // Opens setup on top of the dashboard, which stays in the task below it.
            10 -> activity.startActivity(Intent(activity, HaUrlSetupActivity::class.java))
            13 -> {
                // Setup starts over: the setup screen replaces the dashboard
                activity.startActivity(Intent(activity, HaUrlSetupActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                activity.finish()
            }
        }
    }

    private companion object {
        /**
         * These are ordinary kind numbers, so kind 8 or 9 given to the first constructor also
         * reaches these branches, with duration or gain 0.
         */
        const val CALIBRATE = 8
        const val AGC = 9
    }
}
