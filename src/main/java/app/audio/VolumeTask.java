/*
 * Runnable that hands the float level captured at construction to the recorder's onAudioLevel
 * callback. The callback is read when run() executes, and nothing happens if it is null.
 */
package app.audio;

import kotlin.jvm.functions.Function1;
import recording.AudioRecordingManager;

public final class VolumeTask implements Runnable {
    public final AudioRecordingManager recorder;
    // Chooses which level report run() sends; all forward the same level.
    public final int selector;
    /**
     * Stored as a primitive and boxed to Float when passed to the Object-typed Function1, so a
     * level of 0.5f reaches the listener as Float 0.5.
     */
    public final float level;

    public VolumeTask(AudioRecordingManager audioRecorder, float level, int i) {
        this.selector = i;
        this.recorder = audioRecorder;
        this.level = level;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.selector;
        AudioRecordingManager audioRecorder = this.recorder;
        float f = this.level;
        // Every branch reads the callback and forwards the same stored level, so no selector value
        // changes what the listener receives.
        switch (i) {
            case 0:
                Function1 onAudioLevel = audioRecorder.onAudioLevel;
                if (onAudioLevel != null) {
                    onAudioLevel.invoke(f);
                    return;
                }
                return;
            case 1:
                Function1 onAudioLevel2 = audioRecorder.onAudioLevel;
                if (onAudioLevel2 != null) {
                    onAudioLevel2.invoke(f);
                    return;
                }
                return;
            default:
                Function1 onAudioLevel3 = audioRecorder.onAudioLevel;
                if (onAudioLevel3 != null) {
                    onAudioLevel3.invoke(f);
                    return;
                }
                return;
        }
    }
}
