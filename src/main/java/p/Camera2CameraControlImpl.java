package p;

// Stand-in for the camera2 Camera2CameraControlImpl class that the decompiled library copy in app.dispatch.SwitchRunnable and app.control.StateChangeTask names; only the members it calls.
public class Camera2CameraControlImpl {
    /**
     * Null until a caller assigns it.
     */
    public java.util.concurrent.Executor executor;

    /**
     * Always returns null in this class.
     */
    public Object k() {
        return null;
    }
}
