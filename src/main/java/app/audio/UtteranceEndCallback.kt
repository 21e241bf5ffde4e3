/*
 * Acts on an utterance-end event as a second stop signal: it clears the manager's isRecording only
 * when a transcript has been seen and either the shared final buffer or the pending partial holds
 * text, applying the same test as TranscriptCallback.SpeechFinal with the same shared instances.
 */
package app.audio

import android.util.Log
import kotlin.jvm.internal.Ref
import recording.AudioRecordingManager

class UtteranceEndCallback(
    private val manager: AudioRecordingManager,
    private val transcriptBuffer: StringBuilder,
    private val tempTranscript: Ref.ObjectRef<String>,
) : () -> Unit {
    override fun invoke() {
        this.manager.run {
            // Backup signal in case speech_final didn't arrive
            if (hasTranscript && (this@UtteranceEndCallback.transcriptBuffer.isNotEmpty() || this@UtteranceEndCallback.tempTranscript.element.isNotEmpty())) {
                Log.i("AudioRecordingManager", "🔚 Utterance ended (1s silence) - stopping recording (backup)")
                isRecording = false
            } else {
                Log.d("AudioRecordingManager", "🔇 Ignoring utterance_end - no transcript content yet (likely wake word audio)")
            }
        }
    }
}
