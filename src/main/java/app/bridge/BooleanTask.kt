package app.bridge

/** A bridge switch, run on the WebView's thread: 0 streaming STT, 1 system dark mode, 2 live sample collection. */
class BooleanTask(private val bridge: JsBridge, private val enabled: Boolean, private val kind: Int) : Runnable {
    override fun run() {
        val voiceCoordinator = bridge.activity.voiceCoordinator
        // Any kind other than 0 or 1 sets live sample collection, not just 2.
        when (kind) {
            // Without a voice coordinator, kinds 0 and 2 change nothing.
            0 -> voiceCoordinator?.streamingSttEnabled = enabled
            1 -> bridge.deviceControls.darkMode.setDarkMode(enabled)
            else -> voiceCoordinator?.wakeWordManager?.liveSampleCollector?.enabled = enabled
        }
    }
}
