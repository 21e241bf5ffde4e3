package app.bridge

import android.util.Log
import app.audio.RecordingConfig
import app.audio.RecordingMode

/** Starts one utterance from the page: mode 0 manual recording, 1 cloud speech to text. */
class SttModeTask(
    private val bridge: JsBridge,
    private val maxDuration: Int,
    private val sensitivity: Float,
    private val mode: Int
) : Runnable {
    override fun run() {
        Log.d("VoiceCoordinator", "Listening (mode $mode, max $maxDuration s, sensitivity $sensitivity)")
        // Without a voice coordinator the request is only logged.
        val coordinator = bridge.activity.voiceCoordinator ?: return
        // A cloud capture always streams to speech to text; a manual recording as the streaming setting says
        coordinator.startListening(if (mode == 1) RecordingConfig(RecordingMode.STREAMING, maxDuration, 1.0f, false, true)
            else RecordingConfig(RecordingMode.MANUAL, maxDuration, 1.0f, false, coordinator.streamingSttEnabled))
    }
}
