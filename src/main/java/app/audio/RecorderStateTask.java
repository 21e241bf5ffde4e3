/*
 * Runnable that fires one of two callback sequences on a captured AudioRecordingManager, picked by
 * the selector fixed at construction. Selectors 0, 2 and 3 invoke onRecordingStarted. Selector 1
 * and any other value clear isRecording, send the initialization failure text through onError,
 * then invoke onRecordingStopped. Each callback field is read when run() executes and skipped if
 * null, so a callback assigned after the task was built is still seen.
 */
package app.audio;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import recording.AudioRecordingManager;

public final class RecorderStateTask implements Runnable {
    public final AudioRecordingManager recorder;
    // Chooses which recorder callback run() fires.
    public final int selector;

    public RecorderStateTask(AudioRecordingManager audioRecorder, int i) {
        this.selector = i;
        this.recorder = audioRecorder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.selector;
        AudioRecordingManager audioRecorder = this.recorder;
        // Only two paths exist, so an unexpected value does not start recording: selector 7 or -1
        // behaves exactly like selector 1.
        switch (i) {
            case 0:
                Function0 onRecordingStarted = audioRecorder.onRecordingStarted;
                if (onRecordingStarted != null) {
                    onRecordingStarted.invoke();
                    return;
                }
                return;
            case 1:
                // isRecording is cleared before either callback runs, so onError and
                // onRecordingStopped already see the recorder as not recording.
                audioRecorder.isRecording = false;
                Function1 onError = audioRecorder.onError;
                if (onError != null) {
                    onError.invoke("Failed to initialize audio recording");
                }
                // onRecordingStopped runs after onError, so listeners receive the reason before
                // the stop notice.
                Function0 onRecordingStopped = audioRecorder.onRecordingStopped;
                if (onRecordingStopped != null) {
                    onRecordingStopped.invoke();
                    return;
                }
                return;
            case 2:
                Function0 onRecordingStarted2 = audioRecorder.onRecordingStarted;
                if (onRecordingStarted2 != null) {
                    onRecordingStarted2.invoke();
                    return;
                }
                return;
            case 3:
                Function0 onRecordingStarted3 = audioRecorder.onRecordingStarted;
                if (onRecordingStarted3 != null) {
                    onRecordingStarted3.invoke();
                    return;
                }
                return;
            default:
                audioRecorder.isRecording = false;
                Function1 onError2 = audioRecorder.onError;
                if (onError2 != null) {
                    onError2.invoke("Failed to initialize audio recording");
                }
                Function0 onRecordingStopped2 = audioRecorder.onRecordingStopped;
                if (onRecordingStopped2 != null) {
                    onRecordingStopped2.invoke();
                    return;
                }
                return;
        }
    }
}
