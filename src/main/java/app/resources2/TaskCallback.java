package app.resources2;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import com.qualario.Dashie.MainActivity;
import com.qualario.Dashie.halite.HaliteSidebarCallbacks;

// Four-argument callback; the id selects the MainActivity or the HaliteSidebarCallbacks handler.
public final class TaskCallback implements Function4
{
    public final Object receiver;

    public final int methodId;

    public TaskCallback(int methodId, Object receiver)
    {
        this.receiver = receiver;
        this.methodId = methodId;
    }
    @Override
    public final Unit invoke(Object arg1, Object arg2, Object arg3, Object arg4)
    {
        // Every id other than 0 goes to applyLightSensorCurve, so the receiver must then be a
        // HaliteSidebarCallbacks or the cast throws ClassCastException.
        switch (this.methodId)
        {
            case 0:
            {
                MainActivity activity = (MainActivity) this.receiver;
                // The unboxing throws NullPointerException if arg1 is null.
                boolean success = (Boolean) arg1;
                byte[] audio = (byte[]) arg2;
                String transcript = (String) arg3;
                String error = (String) arg4;
                // The work is posted to the UI thread, so invoke returns before it runs.
                activity.runOnUiThread(new WakeSampleRunnable(success, audio, transcript, activity, error));
                return Unit.INSTANCE;
            }
            default:
            {
                return 
                HaliteSidebarCallbacks.applyLightSensorCurve((HaliteSidebarCallbacks) this.receiver, (Boolean) arg1, (Integer) arg2, (Integer) arg3, (String) arg4);
            }
        }
    }
}
