/*
 * Receives login-completed and reconfigure events as an auth callback, and either forwards them to
 * a MainActivity's controllers or restarts into URL setup.
 */
package app.resources2;

import android.content.Intent;
import android.util.Log;

import com.qualario.Dashie.MainActivity;
import com.qualario.Dashie.halite.HaUrlSetupActivity;
import com.qualario.Dashie.halite.HaliteAuthManager;
import com.qualario.Dashie.halite.HaliteScreenController;
import com.qualario.Dashie.halite.HaliteSidebarController;

public final class HaAuthCallback implements HaliteAuthManager.AuthCallback
{
    public final MainActivity activity;

    public HaAuthCallback(MainActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onHaLoginCompleted()
    {
        // Logs whether the sidebar controller exists before using it. The screen controller is
        // told first, then the sidebar shows its welcome toast, and each step is skipped when its
        // controller is null.
        Log.i(activity.logTag, "\ud83d\udce2 onHaLoginCompleted callback - haliteSidebar=".concat(activity.sidebarController != null ? "exists" : "NULL"));
        HaliteScreenController screenController = activity.screenController;
        if (screenController != null) {
            screenController.onHaLoginCompleted();
        }
        HaliteSidebarController sidebarController = activity.sidebarController;
        if (sidebarController != null) {
            sidebarController.showWelcomeToast();
        }
    }
    @Override
    public final void onReconfigureRequested()
    {
        Intent intent = new Intent(activity, HaUrlSetupActivity.class);
        // New task that clears the existing one
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Called after startActivity, so the setup screen launch is issued before this activity
        // ends.
        activity.finish();
    }
}
