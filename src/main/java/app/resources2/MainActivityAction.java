/*
 * Wraps one of twelve activity actions as a Kotlin Function0, chosen by the id given at
 * construction. Most ids hand an ActivityActionRunnable to runOnUiThread and return Unit, while
 * ids 2, 4 and 8 read state synchronously and return it as the result. Callers must therefore cast
 * the returned Object according to the id they built the action with.
 */
package app.resources2;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import android.util.Log;

import com.qualario.Dashie.MainActivity;
import com.qualario.Dashie.halite.HaliteScreenController;
import com.qualario.Dashie.halite.LightSensorBrightnessController;
import com.qualario.Dashie.halite.ScreenDimmer;

// Parameterless action on a MainActivity; the id selects which one runs.
public final class MainActivityAction implements Function0
{
    public final MainActivity activity;

    public final int methodId;

    /**
     * The argument order is activity, then id, which is the reverse of TaskCallback's constructor.
     */
    public MainActivityAction(MainActivity activity, int methodId)
    {
        this.methodId = methodId;
        this.activity = activity;
    }
    @Override
    public final Object invoke()
    {
        // The ids are not passed through unchanged: 0 posts runnable id 19, 1 posts 17, 3 posts
        // 16, 5 posts 3, 6 posts 14, 7 posts 15, 9 posts 18, 10 posts 12, and every other id posts
        // 6.
        switch (this.methodId)
        {
            case 0:
            {
                // runOnUiThread runs the runnable at once when invoke is already on the UI thread
                // and otherwise queues it, so Unit may be returned before the work has happened.
                activity.runOnUiThread(new ActivityActionRunnable(activity, 19));
                return Unit.INSTANCE;
            }
            case 1:
            {
                activity.runOnUiThread(new ActivityActionRunnable(activity, 17));
                return Unit.INSTANCE;
            }
            case 2:
            {
                LightSensorBrightnessController lightSensor = activity.lightSensorController;
                // Yields the current lux reading, or 0 when no light sensor controller is set, so
                // a result of 0 on its own doesn't tell these two cases apart.
                return lightSensor != null ? lightSensor.getCurrentLuxInt() : 0;
            }
            case 3:
            {
                activity.runOnUiThread(new ActivityActionRunnable(activity, 16));
                return Unit.INSTANCE;
            }
            case 4:
            {
                // Starts false and stays false if either the screen controller or its dimmer is
                // missing.
                boolean screenOff = false;
                HaliteScreenController controller = activity.screenController;
                if (controller != null) {
                    ScreenDimmer screenDimmer = controller.getScreenDimmer();
                    if (screenDimmer != null) {
                        screenOff = screenDimmer.isScreenOff();
                    }
                }
                return screenOff;
            }
            case 5:
            {
                // The log is written on the calling thread, before the restart runnable is queued.
                Log.i(activity.logTag, "\ud83d\udd04 performRestartApp() - restarting app...");
                activity.runOnUiThread(new ActivityActionRunnable(activity, 3));
                return Unit.INSTANCE;
            }
            case 6:
            {
                activity.runOnUiThread(new ActivityActionRunnable(activity, 14));
                return Unit.INSTANCE;
            }
            case 7:
            {
                activity.runOnUiThread(new ActivityActionRunnable(activity, 15));
                return Unit.INSTANCE;
            }
            case 8:
            {
                boolean dimmed = false;
                HaliteScreenController controller = activity.screenController;
                if (controller != null) {
                    ScreenDimmer screenDimmer = controller.getScreenDimmer();
                    if (screenDimmer != null) {
                        dimmed = screenDimmer.isDimmed();
                    }
                }
                return dimmed;
            }
            case 9:
            {
                activity.runOnUiThread(new ActivityActionRunnable(activity, 18));
                return Unit.INSTANCE;
            }
            case 10:
            {
                activity.runOnUiThread(new ActivityActionRunnable(activity, 12));
                return Unit.INSTANCE;
            }
            default:
            {
                activity.runOnUiThread(new ActivityActionRunnable(activity, 6));
                return Unit.INSTANCE;
            }
        }
    }
}
