/*
 * Turns single-argument callbacks from the voice sub-managers into calls on a VoiceCoordinator
 * callback, with the branch chosen by the caseIndex fixed at construction. Each branch casts the
 * argument to the type it expects, so wiring an index to a source of another type throws
 * ClassCastException. Branches 6 and 7 also send the coordinator back to wake word detection once
 * a recording ends.
 */
package app.voice

import android.util.Log

/**
 * Single-argument callbacks routed to the [VoiceCoordinator]; [caseIndex]
 * selects which callback this instance handles.
 */
class VoiceEventRouter(
    private val coordinator: VoiceCoordinator,
    private val caseIndex: Int
) : (Any?) -> Unit {

    override fun invoke(arg: Any?) {
        when (caseIndex) {
            0 -> {
                // Cases 0 and 5 both reach onAudioError; only case 0 also logs the message.
                val audioError = arg as String
                Log.e("VoiceCoordinator", "AudioCaptureService error: $audioError")
                coordinator.onAudioError?.invoke(audioError)
            }
            1 -> {
                val wavData = arg as ByteArray
                coordinator.onAudioData?.invoke(wavData)
            }
            2 -> {
                val level = arg as Float
                coordinator.onAudioLevel?.invoke(level)
            }
            3 -> {
                val text = arg as String
                coordinator.onResult?.invoke(text)
            }
            // Also wired to the Deepgram connection on a manual listen, so those connection errors
            // reach onError with no restart.
            4 -> {
                val error = arg as String
                coordinator.onError?.invoke(error)
            }
            5 -> {
                val audioError = arg as String
                coordinator.onAudioError?.invoke(audioError)
            }
            6 -> {
                val recognized = arg as String
                coordinator.onResult?.invoke(recognized)

                // Back to the idle loop: the detection stopped the wake word detector
                coordinator.wakeWordManager?.let {
                    // A restart is scheduled only when detection is not already running, and it
                    // runs 500 ms after a result.
                    if (!it.isRunning) {
                        coordinator.mainHandler.postDelayed(
                            object : Runnable {
                                override fun run() {
                                    coordinator.startWakeWordDetection()
                                }
                            },
                            500L
                        )
                    }
                }
            }
            7 -> {
                val error = arg as String
                coordinator.onError?.invoke(error)

                // Back to the idle loop: the detection stopped the wake word detector
                coordinator.wakeWordManager?.let {
                    // Same restart as case 6, but after 1000 ms, so an error waits twice as long
                    // as a result.
                    if (!it.isRunning) {
                        coordinator.mainHandler.postDelayed(
                            object : Runnable {
                                override fun run() {
                                    coordinator.startWakeWordDetection()
                                }
                            },
                            1000L
                        )
                    }
                }
            }
            8 -> {
                val partialText = arg as String
                coordinator.onPartial?.invoke(partialText)
            }
            else -> {
                val error = arg as String
                Log.e("VoiceCoordinator", "TTS error: $error")
                coordinator.onTtsError?.invoke(error)
            }
        }
    }
}
