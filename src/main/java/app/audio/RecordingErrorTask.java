/*
 * Runnable that reports a recording failure on a captured AudioRecordingManager. For every
 * selector, run() clears isRecording, sends onError a prefix plus the stored exception's message,
 * then invokes onRecordingStopped and onRecordingAborted, skipping any callback that is null. The
 * selector only picks the prefix: 0 for streaming recording, 1 for streaming from a buffer, and
 * any other value for batch recording.
 */
package app.audio;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import recording.AudioRecordingManager;

public final class RecordingErrorTask implements Runnable {
    public final AudioRecordingManager recorder;
    // Chooses which recording error run() reports.
    public final int selector;
    /**
     * The failure whose text is reported. run() only reads getMessage() from it and never rethrows
     * it.
     */
    public final Exception error;

    public RecordingErrorTask(AudioRecordingManager audioRecorder, Exception exc, int i) {
        this.selector = i;
        this.recorder = audioRecorder;
        this.error = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.selector;
        AudioRecordingManager audioRecorder = this.recorder;
        Exception exc = this.error;
        switch (i) {
            case 0:
                // Cleared first so that all three callbacks observe the recorder as stopped.
                audioRecorder.isRecording = false;
                Function1 onError = audioRecorder.onError;
                if (onError != null) {
                    // If getMessage() returns null, concatenation appends the word null. For
                    // example, an exception with no message yields "Streaming recording error:
                    // null".
                    onError.invoke("Streaming recording error: " + exc.getMessage());
                }
                Function0 onRecordingStopped = audioRecorder.onRecordingStopped;
                if (onRecordingStopped != null) {
                    onRecordingStopped.invoke();
                }
                // Aborted is signalled after stopped, so a listener sees a failed run as a stop
                // followed by an abort.
                Function0 onRecordingAborted = audioRecorder.onRecordingAborted;
                if (onRecordingAborted != null) {
                    onRecordingAborted.invoke();
                    return;
                }
                return;
            case 1:
                audioRecorder.isRecording = false;
                Function1 onError2 = audioRecorder.onError;
                if (onError2 != null) {
                    onError2.invoke("Streaming from buffer error: " + exc.getMessage());
                }
                Function0 onRecordingStopped2 = audioRecorder.onRecordingStopped;
                if (onRecordingStopped2 != null) {
                    onRecordingStopped2.invoke();
                }
                Function0 onRecordingAborted2 = audioRecorder.onRecordingAborted;
                if (onRecordingAborted2 != null) {
                    onRecordingAborted2.invoke();
                    return;
                }
                return;
            default:
                audioRecorder.isRecording = false;
                Function1 onError3 = audioRecorder.onError;
                if (onError3 != null) {
                    onError3.invoke("Batch recording error: " + exc.getMessage());
                }
                Function0 onRecordingStopped3 = audioRecorder.onRecordingStopped;
                if (onRecordingStopped3 != null) {
                    onRecordingStopped3.invoke();
                }
                Function0 onRecordingAborted3 = audioRecorder.onRecordingAborted;
                if (onRecordingAborted3 != null) {
                    onRecordingAborted3.invoke();
                    return;
                }
                return;
        }
    }
}
