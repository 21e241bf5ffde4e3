package app.bridge

import android.util.Log

/** Starts one utterance from the page: mode 0 manual recording, 1 cloud speech to text. */
class SttModeTask(
    private val bridge: JsBridge,
    private val maxDuration: Int,
    private val sensitivity: Float,
    private val mode: Int
) : Runnable {
    override fun run() {
        Log.d("VoiceCoordinator", "Listening (mode $mode, max $maxDuration s, sensitivity $sensitivity)")
        bridge.activity.voiceCoordinator?.startListening()
    }
}
