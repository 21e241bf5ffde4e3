/*
 * Runnable that forwards a speech-to-text error message to the recorder's onError callback with
 * the prefix "Streaming STT error: ". It does nothing when onError is null, and it leaves
 * isRecording and the other callbacks untouched.
 */
package app.audio;

import kotlin.jvm.functions.Function1;
import recording.AudioRecordingManager;

public final class SttErrorTask implements Runnable {
    public final AudioRecordingManager recorder;
    /**
     * Appended after the prefix. A null message becomes "Streaming STT error: null" through string
     * concatenation.
     */
    public final String message;
    // Chooses which error report run() sends; both report the same text.
    public final int selector;

    public SttErrorTask(AudioRecordingManager audioRecorder, String str, int i) {
        this.selector = i;
        this.recorder = audioRecorder;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.selector;
        String str = this.message;
        AudioRecordingManager audioRecorder = this.recorder;
        switch (i) {
            case 0:
                Function1 onError = audioRecorder.onError;
                if (onError != null) {
                    onError.invoke("Streaming STT error: " + str);
                    return;
                }
                return;
            default:
                Function1 onError2 = audioRecorder.onError;
                if (onError2 != null) {
                    onError2.invoke("Streaming STT error: " + str);
                    return;
                }
                return;
        }
    }
}
