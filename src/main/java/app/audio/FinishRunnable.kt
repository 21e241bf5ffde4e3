/*
 * Ends a recording session: clears isRecording, passes the shared transcript reference's current
 * value to onResult, then fires onComplete and onRecordingStopped, skipping null callbacks.
 */
package app.audio

import kotlin.jvm.internal.Ref
import recording.AudioRecordingManager

class FinishRunnable(
    private val manager: AudioRecordingManager,
    private val transcript: Ref.ObjectRef<String>,
) : Runnable {
    override fun run() {
        this.manager.run {
            isRecording = false

            onResult?.invoke(this@FinishRunnable.transcript.element)
            onComplete?.invoke()
            onRecordingStopped?.invoke()
        }
    }
}
