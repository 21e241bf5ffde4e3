/*
 * Handles the wake word manager's two-argument callbacks, with caseIndex choosing between a
 * detection, a heartbeat and a WAV sample. On a detection it opens the Deepgram connection and
 * calls onWakeWord. With auto-record on, it starts a streaming recording from the buffer position
 * reported with the detection. With auto-record off, it restarts detection after 500 ms. A
 * recording started here leads to a restart later, through VoiceEventRouter 6 or 7 when it ends.
 */
package app.voice

import android.util.Log

import app.audio.RecorderStateTask
import app.audio.RecordingConfig
import app.audio.RecordingMode

import app.dispatch.SwitchRunnable

/**
 * Two-argument wake word callbacks routed to the [VoiceCoordinator];
 * [caseIndex] selects which callback this instance handles.
 */
class WakeWordRouter(
    private val coordinator: VoiceCoordinator,
    private val caseIndex: Int
) : (Any?, Any?) -> Unit {

    override fun invoke(arg0: Any?, arg1: Any?) {
        when (caseIndex) {
            0 -> {
                // arg0 must be the confidence as a Float and arg1 the buffer position as a Long,
                // or the cast throws ClassCastException.
                val confidence = arg0 as Float
                val bufferPosition = arg1 as Long

                // A confidence of 0.873 becomes "87.3". String.format uses the default locale, so
                // the decimal separator may be a comma.
                val confidencePercent = String.format("%.1f", confidence * 100)
                Log.d("VoiceCoordinator", "Wake word detected with confidence: $confidencePercent%")
                Log.d("VoiceCoordinator", "Buffer position for STT: $bufferPosition")

                // Router 7 sends connection errors to onError and then restarts detection after
                // 1000 ms.
                coordinator.deepgramConnection.connect(VoiceEventRouter(coordinator, 7))

                // Notify the wake word listener
                coordinator.onWakeWord?.invoke(confidence)

                // Check auto-record mode
                val recordConfig = coordinator.autoRecordConfig
                if (recordConfig.isEnabled) {
                    Log.d("VoiceCoordinator", "Auto-record: ${recordConfig.maxDurationSeconds}s from buffer position $bufferPosition")
                    val maxSeconds = coordinator.autoRecordConfig.maxDurationSeconds
                    // STREAMING mode, capped at the auto-record maximum. The last argument forces
                    // streaming STT on, whatever streamingSttEnabled says.
                    val streamingConfig = RecordingConfig(
                        RecordingMode.STREAMING,
                        maxSeconds,
                        1.0f,
                        true,
                        true
                    )
                    // Start streaming from the shared buffer at the wake word position
                    coordinator.audioRecordingManager?.let { recorder ->
                        if (recorder.sharedBuffer == null) {
                            Log.e("AudioRecordingManager", "Cannot start from buffer - no SharedAudioBuffer attached")
                            recorder.onError?.invoke("No shared audio buffer available")
                        } else if (recorder.isRecording) {
                            Log.w("AudioRecordingManager", "Already recording - cannot start new recording")
                        } else {
                            // startListening starts at the buffer's current position, whereas this
                            // starts at the position reported with the detection.
                            recorder.bufferPosition = bufferPosition
                            Log.i("AudioRecordingManager", "\uD83D\uDE80 Starting STREAMING from buffer position $bufferPosition")
                            recorder.isRecording = true
                            Log.i(
                                "AudioRecordingManager",
                                "\uD83D\uDE80 Starting STREAMING from SharedAudioBuffer (position: ${recorder.bufferPosition}, max ${maxSeconds}s)"
                            )
                            recorder.handler.post(RecorderStateTask(recorder, 0))
                            recorder.worker.execute(SwitchRunnable(recorder, 22, streamingConfig))
                        }
                    }
                    // Returning skips the restart below, because the recording's own result or
                    // error callback schedules it.
                    return
                }

                // Auto-record off - restart wake word after delay
                Log.d("VoiceCoordinator", "Auto-record disabled, restarting wake word")
                // With auto-record off, nothing else restarts detection, so the restart is posted
                // here.
                coordinator.mainHandler.postDelayed(
                    object : Runnable {
                        override fun run() {
                            coordinator.startWakeWordDetection()
                        }
                    },
                    500L
                )
            }
            1 -> {
                val confidence = arg0 as Float
                val threshold = arg1 as Float
                coordinator.onWakeHeartbeat?.invoke(confidence, threshold)
            }
            else -> {
                // Index 2 and any other index expect WAV bytes plus a metadata string.
                val wavData = arg0 as ByteArray
                val metadata = arg1 as String
                coordinator.onWavSample?.invoke(wavData, metadata)
            }
        }
    }
}
