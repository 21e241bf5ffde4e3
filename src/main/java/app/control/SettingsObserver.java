package app.control;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import app.util.ErrorLog;
import com.qualario.Dashie.halite.SettingsClickListener2;

import j.G0_2;

/**
 * ContentObserver that detects external brightness or volume changes and notifies
 * via callback, or requeries a cursor when its content changes.
 */
public final class SettingsObserver extends ContentObserver {
    public final int type;
    public final Object owner;

    public SettingsObserver(Object owner, Handler handler, int type) {
        super(handler);
        this.type = type;
        this.owner = owner;
    }

    /**
     * Adapter form: uses a Handler bound to the calling thread's Looper, so it must be built on a
     * thread that has one.
     */
    public SettingsObserver(G0_2 adapter) {
        super(new Handler());
        this.type = 2;
        this.owner = adapter;
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Only the adapter form asks to receive changes it caused itself, so its cursor requery
        // also follows its own writes.
        switch (this.type) {
            case 2:
                return true;
            default:
                return super.deliverSelfNotifications();
        }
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
                    ErrorLog.logValue("🔆 Brightness changed externally: ", level, "BrightnessManager");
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
                // Only a volume change triggers the listener; a mute change at unchanged volume
                // goes unreported.
                if (currentVol != volumeManager.lastVolume) {
                    volumeManager.lastVolume = currentVol;
                    Log.d("VolumeManager", "🔊 Volume changed externally: " + currentVol + ", muted: " + currentMute);
                    SettingsClickListener2 listener = volumeManager.volumeChangeListener;
                    if (listener != null) {
                        listener.invoke(currentVol, currentMute);
                    }
                }
                break;
            default:
                p0.a_2 adapter = (G0_2) owner;
                if (adapter.G) {
                    Cursor cursor = adapter.H;
                    // Requery is skipped once the cursor is closed, since requery on a closed
                    // cursor is not valid.
                    if (cursor != null && !cursor.isClosed()) {
                        adapter.F = adapter.H.requery();
                    }
                }
                break;
        }
    }
}
