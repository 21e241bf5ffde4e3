package p;

// Stand-in for an obfuscated camera2 control task class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class g_2 {
    /**
     * Takes a control and a value; this class keeps no fields.
     */
    public g_2(Camera2CameraControlImpl session, Object value) {
    }
}
