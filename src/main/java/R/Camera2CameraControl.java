package R;

// Stand-in for the camera2 Camera2CameraControl class that the decompiled library copy in app.control.StateChangeTask names; only the members it calls.
public class Camera2CameraControl {
    public boolean isActive;
    public boolean pendingUpdate;
    public Object camera2CameraControlImpl;
    public Object completer;
}
