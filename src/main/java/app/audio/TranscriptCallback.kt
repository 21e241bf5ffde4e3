/*
 * Four callbacks turn streaming speech-to-text events into stop decisions on a shared
 * AudioRecordingManager. Messages tracks partial text, Utterance appends final text to a shared
 * StringBuilder, SpeechFinal stops once content exists, and Error hands failures to the manager's
 * handler. The first three must be built with the same StringBuilder and Ref instances, since one
 * writes what another tests. A stop is signalled only by setting isRecording to false; none of
 * them returns a value.
 */
package app.audio

import android.util.Log
import kotlin.jvm.internal.Ref
import recording.AudioRecordingManager

sealed interface TranscriptCallback : (String) -> Unit {
    /**
     * Handles partial results by stopping early on a one-word command or on a partial that repeats
     * unchanged long enough.
     */
    data class Messages(
        private val manager: AudioRecordingManager,
        private val transcriptBuffer: StringBuilder,
        private val tempTranscript: Ref.ObjectRef<String>,
    ) : TranscriptCallback {
        override fun invoke(text: String) {
            manager.run {
                Log.d("AudioRecordingManager", "Partial: $text")
                hasTranscript = true

                // Store partial transcript
                tempTranscript.element = text

                // A one-word command replaces the whole buffer with this partial and stops at
                // once, bypassing the steady-partial timing.
                if (isOneWordCommand(text)) {
                    Log.i("AudioRecordingManager", "⚡ Instant return on partial: recognized one-word command \"$text\"")
                    transcriptBuffer.setLength(0)
                    transcriptBuffer.append(text)
                    isRecording = false
                    return@run
                }

                // Matching uses lowercased, trimmed text, so "Stop " and "stop" count as the same
                // partial.
                val currentNorm = text.lowercase().trim()
                // An empty normalized partial never counts as steady; it falls to the else branch
                // and restarts the count.
                if (currentNorm == lastPartial && currentNorm.isNotEmpty()) {
                    steadyCount++
                    val steadyDuration = System.currentTimeMillis() - steadySince

                    Log.d("AudioRecordingManager", "📊 Steady partial #$steadyCount: \"$text\" (${steadyDuration}ms)")

                    // Return only once the same partial has held steady long enough
                    val minDuration = 1500         // At least 1.5 seconds
                    val minSteadyCount = 2         // At least 2 consecutive matches

                    // Example: "lights on" first seen at t=0 sets count 1; a repeat at t=800 makes
                    // count 2 but 800 < 1500, so it waits; a repeat at t=1600 gives count 3 and
                    // 1600 ms, so the buffer becomes "lights on" and recording stops.
                    if (steadyCount >= minSteadyCount && steadyDuration >= minDuration) {
                        Log.i("AudioRecordingManager", "⚡ Steady partial detected after ${steadyDuration}ms - returning \"$text\"")
                        transcriptBuffer.setLength(0)
                        transcriptBuffer.append(text)
                        isRecording = false
                    }
                } else {
                    // A new partial restarts the count at 1 and the timer at now.
                    lastPartial = currentNorm
                    steadyCount = 1
                    steadySince = System.currentTimeMillis()
                }
            }
        }
    }

    data class Utterance(
        private val manager: AudioRecordingManager,
        private val transcriptBuffer: StringBuilder,
        private val tempTranscript: Ref.ObjectRef<String>,
    ) : TranscriptCallback {
        override fun invoke(text: String) {
            manager.run {
                // FINAL transcript - add to buffer
                Log.i("AudioRecordingManager", "✅ Final: $text")
                lastFinalTime = System.currentTimeMillis()
                hasTranscript = true
                finalSeen = true

                // Finals accumulate with a trailing space, and the pending partial is cleared so
                // SpeechFinal and UtteranceEndCallback judge content by the buffer.
                transcriptBuffer.append(text).append(" ")
                tempTranscript.element = ""

                // Check if we got a one-word command that should trigger immediate stop
                if (isOneWordCommand(text)) {
                    Log.i("AudioRecordingManager", "⚡ Instant return: recognized one-word command \"$text\"")
                    isRecording = false
                }
            }
        }
    }

    data class SpeechFinal(
        private val manager: AudioRecordingManager,
        private val transcriptBuffer: StringBuilder,
        private val tempTranscript: Ref.ObjectRef<String>,
    ) : TranscriptCallback {
        override fun invoke(text: String) {
            manager.run {
                // Stops only after some transcript arrived and either the buffer or the pending
                // partial holds text; otherwise the event is ignored.
                if (hasTranscript && (transcriptBuffer.isNotEmpty() ||
                        tempTranscript.element.isNotEmpty())
                ) {
                    Log.i("AudioRecordingManager", "🔚 Speech final (400ms silence) - stopping recording")
                    isRecording = false
                } else {
                    Log.d("AudioRecordingManager", "🔇 Ignoring speech_final - no transcript content yet (likely wake word audio)")
                }
            }
        }
    }

    data class Error(
        private val manager: AudioRecordingManager,
    ) : TranscriptCallback {
        override fun invoke(error: String) {
            manager.run {
                Log.e("AudioRecordingManager", "Deepgram error: $error")
                // Posts the number 0 here, where ErrorCallback posts 1.
                handler.post(SttErrorTask(manager, error, 0))
            }
        }
    }
}
