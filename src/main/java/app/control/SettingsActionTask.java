package app.control;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;

import common.ActivityTask;
import app.resources2.SplashBridge;

/**
 * Runnable that triggers a settings related OS action.
 * The action int indicates which action to perform:
 * 0 = open WiFi settings
 * 1 = open date & time settings
 * 2 = mute audio
 * 3 = unmute audio
 * 4 = open location settings
 * 5 = open main system settings
 * 6 = call the brightness manager's reset
 * any other value = open application details settings.
 */
public final class SettingsActionTask implements Runnable {

    public final int action;
    public final DeviceControlsCoordinator owner;

    /**
     * Constructs the task.
     *
     * @param owner The DeviceControlsCoordinator that coordinates the settings actions.
     * @param action The action int selecting which settings action to perform.
     */
    public SettingsActionTask(DeviceControlsCoordinator owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    /**
     * Performs the settings action, routing to the correct operation by the action int.
     */
    @Override
    public final void run() {
        // Every value outside 0 to 6 opens the application details page, so an unknown action int
        // is never a no-op.
        switch (this.action) {
            case 0:
                ActivityTask connectivityHelper = this.owner.connectivity;
                Log.i("ConnectivityManager", "📶 Opening system WiFi settings");
                Context context = connectivityHelper.activity;
                Intent wifiIntent = new Intent("android.settings.WIFI_SETTINGS");
                // FLAG_ACTIVITY_NEW_TASK is what startActivity needs when the context is not an
                // Activity, and keeps the settings screen in its own task.
                wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(wifiIntent);
                return;
            case 1:
                SplashBridge splashBridge = this.owner.settingsLauncher;
                Log.i("SettingsLauncher", "🕐 Opening Date & Time settings");
                Context context2 = splashBridge.activity;
                Intent dateIntent = new Intent("android.settings.DATE_SETTINGS");
                dateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context2.startActivity(dateIntent);
                return;
            case 2:
                VolumeManager soundManager = this.owner.volumeManager;
                // Flags 0 mean no system volume UI is shown.
                soundManager.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                Log.i("VolumeManager", "🔇 Audio muted");
                return;
            case 3:
                this.owner.volumeManager.unmute();
                return;
            case 4:
                SplashBridge splashBridge2 = this.owner.settingsLauncher;
                Log.i("SettingsLauncher", "📍 Opening Location settings");
                Context context3 = splashBridge2.activity;
                Intent locationIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context3.startActivity(locationIntent);
                return;
            case 5:
                SplashBridge splashBridge3 = this.owner.settingsLauncher;
                Log.i("SettingsLauncher", "⚙️ Opening System Settings (main)");
                Context context4 = splashBridge3.activity;
                Intent settingsIntent = new Intent("android.settings.SETTINGS");
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context4.startActivity(settingsIntent);
                return;
            case 6:
                this.owner.brightnessManager.requestWritePermission();
                return;
            default:
                SplashBridge splashBridge4 = this.owner.settingsLauncher;
                Log.i("SettingsLauncher", "⚙️ Opening App Settings");
                String packageName = "package:";
                Context main = splashBridge4.activity;
                Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // Application details needs a "package:" URI naming this app, for example
                // "package:" plus getPackageName().
                packageName = packageName + main.getPackageName();
                detailsIntent.setData(Uri.parse(packageName));
                detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                main.startActivity(detailsIntent);
                break;

        }
    }
}
