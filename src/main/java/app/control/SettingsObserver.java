/*
 * Passes changes to system brightness or volume on to the owning manager's listener. The type
 * given at construction picks the branch: 0 treats the owner as a BrightnessManager, 1 as a
 * VolumeManager, and any other value does nothing. Each branch reads the current value again and
 * compares it with the last value stored on the manager. It updates that field and calls the
 * listener only when the value differs, so repeated notifications with the same value are dropped.
 * The Handler given to the constructor sets the thread that onChange runs on.
 */
package app.control;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * ContentObserver that detects external brightness or volume changes and notifies
 * via callback.
 */
public final class SettingsObserver extends ContentObserver {
    public final int type;
    /**
     * Cast according to type in onChange, so an owner that does not match its type throws
     * ClassCastException there.
     */
    public final Object owner;

    public SettingsObserver(Object owner, Handler handler, int type) {
        super(handler);
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        switch (this.type) {
            case 0:
                super.onChange(selfChange);
                BrightnessManager brightnessManager = (BrightnessManager) owner;
                int level = brightnessManager.getCurrentBrightness();
                // Only notify listeners if brightness has actually changed.
                if (level != brightnessManager.lastBrightness) {
                    brightnessManager.lastBrightness = level;
                    Log.i("BrightnessManager", "🔆 Brightness changed externally: " + level);
                    kotlin.jvm.functions.Function1<Integer, kotlin.Unit> callback = brightnessManager.getListener();
                    if (callback != null) {
                        callback.invoke(level);
                    }
                }
                break;
            case 1:
                super.onChange(selfChange);
                VolumeManager volumeManager = (VolumeManager) owner;
                int currentVol = volumeManager.currentVolume();
                boolean currentMute = volumeManager.isMuted();
                // Only the volume is compared, so a change in mute state alone, with the volume
                // unchanged, reaches no listener.
                if (currentVol != volumeManager.lastVolume) {
                    volumeManager.lastVolume = currentVol;
                    Log.d("VolumeManager", "🔊 Volume changed externally: " + currentVol + ", muted: " + currentMute);
                    Function2<? super Integer, ? super Boolean, Unit> listener = volumeManager.volumeChangeListener;
                    if (listener != null) {
                        listener.invoke(currentVol, currentMute);
                    }
                }
                break;
        }
    }
}
