package app.audio;

import app.voice.b_2;

/**
 * Runnable that hands a captured audio level to the recorder's level callback.
 */
public final class VolumeTask implements Runnable {
    public final AudioRecorder recorder;
    // Chooses which level report run() sends; all forward the same level.
    public final int selector;
    /**
     * The level is fixed when the task is made, so a late run still reports the older reading.
     */
    public final float level;

    public VolumeTask(AudioRecorder audioRecorder, float level, int i) {
        this.selector = i;
        this.recorder = audioRecorder;
        this.level = level;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.selector;
        AudioRecorder audioRecorder = this.recorder;
        float f = this.level;
        switch (i) {
            case 0:
                // The callback is read at run time; a null callback drops the level without error.
                b_2 onAudioLevel = audioRecorder.onAudioLevel;
                if (onAudioLevel != null) {
                    onAudioLevel.invoke(f);
                    return;
                }
                return;
            case 1:
                b_2 onAudioLevel2 = audioRecorder.onAudioLevel;
                if (onAudioLevel2 != null) {
                    onAudioLevel2.invoke(f);
                    return;
                }
                return;
            default:
                b_2 onAudioLevel3 = audioRecorder.onAudioLevel;
                if (onAudioLevel3 != null) {
                    onAudioLevel3.invoke(f);
                    return;
                }
                return;
        }
    }
}
