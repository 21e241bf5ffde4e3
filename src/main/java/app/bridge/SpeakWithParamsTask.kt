package app.bridge

/**
 * Speaks the page's text with the page's pitch and rate.
 */
class SpeakWithParamsTask(
    private val bridge: JsBridge,
    private val text: String,
    private val pitch: Float,
    private val rate: Float
) : Runnable {
    override fun run() {
        // speak takes the rate before the pitch, the reverse of this constructor's order.
        bridge.activity.voiceCoordinator?.speak(text, rate, pitch)
    }
}
