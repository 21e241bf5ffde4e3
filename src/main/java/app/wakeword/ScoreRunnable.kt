package app.wakeword

/** Hands a heartbeat (the latest score and the threshold) to the manager's listener. */
class ScoreRunnable(
    private val owner: WakeWordManager,
    private val confidence: Float,
    private val threshold: Float,
) : Runnable {
    override fun run() {
        // With no listener set, the heartbeat is dropped.
        owner.onHeartbeat?.invoke(confidence, threshold)
    }
}
