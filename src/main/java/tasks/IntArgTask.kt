package tasks

import app.bridge.JsBridge

/** A bridge call with a number, run on the WebView's thread: 3 sets the silence threshold. */
class IntArgTask(private val value: Int, private val kind: Int, private val bridge: JsBridge) : Runnable {
    override fun run() {
        // Does nothing while the coordinator or its silence detector is null.
        bridge.activity.voiceCoordinator?.silenceDetector?.silenceThreshold = value
    }
}
