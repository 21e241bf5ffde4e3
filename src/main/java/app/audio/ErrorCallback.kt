/*
 * Logs a speech-to-text error and posts an SttErrorTask carrying that message and the number 1 to
 * the manager's handler.
 */
package app.audio

import android.util.Log
import recording.AudioRecordingManager

class ErrorCallback(
    private val manager: AudioRecordingManager,
) : (String) -> Unit {
    override fun invoke(error: String) {
        manager.run {
            Log.e("AudioRecordingManager", "Deepgram error: $error")
            handler.post(SttErrorTask(manager, error, 1))
        }
    }
}
