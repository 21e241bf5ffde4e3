package common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.qualario.Dashie.MainActivity;

/**
 * A device helper of the activity; the kind picks its services. 7 = connectivity (primary: the
 * ConnectivityManager, secondary: the WifiManager), 6 = system dark mode through the secure
 * setting ui_night_mode (primary: the ContentResolver; writing needs WRITE_SECURE_SETTINGS).
 */
public final class ActivityTask {
    public final MainActivity activity;
    public final int kind;
    public final Object primaryService;
    public final Object secondaryService;

    public ActivityTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
        // Any kind other than 7 takes this branch, so secondaryService is null for dark mode.
        if (kind == 7) {
            this.primaryService = activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The WifiManager comes from the application context so it does not keep a reference
            // to the activity.
            this.secondaryService = activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        } else {
            this.primaryService = activity.getContentResolver();
            this.secondaryService = null;
        }
    }

    public boolean canWriteSecureSettings() {
        return activity.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }

    /** ui_night_mode: 0 auto, 1 light, 2 dark. */
    public boolean isDarkMode() {
        // A missing setting reads as 0 (auto), so auto never counts as dark; only a stored 2 does.
        return Settings.Secure.getInt(activity.getContentResolver(), "ui_night_mode", 0) == 2;
    }

    /** Returns false when the permission is missing or the write fails. */
    public boolean setDarkMode(boolean enabled) {
        // Checked first, so a missing grant returns false without trying the write.
        if (!canWriteSecureSettings()) {
            return false;
        }
        try {
            // Turning dark mode off writes 1 (light), not 0, so it forces light instead of auto.
            return Settings.Secure.putInt(activity.getContentResolver(), "ui_night_mode", enabled ? 2 : 1);
        } catch (SecurityException e) {
            Log.e("DarkModeManager", "🌓 Failed to write ui_night_mode: " + e.getMessage());
            return false;
        }
    }
}
