/*
 * Adapts two-argument callbacks into posts on the owner's handler. kind picks how both arguments
 * are cast and which runnable is posted, so the work runs on that handler's thread.
 */
package app.wakeword

import android.util.Log
import app.dispatch.ArgsRunnable

internal class WakeWordCallback(
    private val owner: WakeWordManager,
    private val kind: Int
) : Function2<Any?, Any?, Unit> {
    override operator fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                // Kind 0 is wired to the collector's onSampleReady; arguments of any other type
                // throw ClassCastException here.
                val wavData = p1 as ByteArray
                val metadata = p2 as String
                owner.handler.post(ArgsRunnable(owner, wavData, metadata, 7))
            }

            1 -> {
                val confidence = p1 as Float
                val position = p2 as Long

                // ===== WAKE WORD DETECTED =====
                Log.d("WakeWordManager", "========================================")
                Log.d("WakeWordManager", "🎯 WAKE WORD DETECTED BY EDGE IMPULSE!")
                Log.d("WakeWordManager", "Confidence: ${String.format("%.1f", confidence * 100)}%")
                Log.d("WakeWordManager", "Buffer position: $position")
                Log.d("WakeWordManager", "========================================")

                // stop runs before the post, so isRunning is already false when the detected
                // runnable is handled.
                owner.stop()
                owner.handler.post(DetectedRunnable(owner, confidence, position))
            }

            else -> {
                // Kind 2, the heartbeat, lands here, as does any kind other than 0 or 1; it reads
                // a confidence and a threshold.
                val confidence = p1 as Float
                val threshold = p2 as Float
                owner.handler.post(ScoreRunnable(owner, confidence, threshold))
            }
        }
    }
}
