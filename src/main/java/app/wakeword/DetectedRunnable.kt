package app.wakeword

/** Hands a wake word detection to the manager's listener on its handler. */
class DetectedRunnable(
    private val owner: WakeWordManager,
    private val confidence: Float,
    private val position: Long,
) : Runnable {
    override fun run() {
        // With no listener set, the detection is dropped.
        owner.onWakeWordDetected?.invoke(confidence, position)
    }
}
