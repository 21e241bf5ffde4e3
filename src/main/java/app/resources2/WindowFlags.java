/*
 * Sets activities to wake the screen and to appear over the lock screen when shown. Both platform
 * setters exist from API 27, and the Main variants only narrow the parameter type to MainActivity.
 */
package app.resources2;

import android.app.Activity;

import com.qualario.Dashie.MainActivity;

public abstract class WindowFlags {

    public static void turnScreenOnForMain(MainActivity main) {
        main.setTurnScreenOn(true);
    }

    public static void showWhenLockedForMain(MainActivity main) {
        main.setShowWhenLocked(true);
    }

    public static void turnScreenOn(Activity activity) {
        activity.setTurnScreenOn(true);
    }

    public static void showWhenLocked(Activity activity) {
        activity.setShowWhenLocked(true);
    }
}
