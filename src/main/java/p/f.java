package p;

// Stand-in for an obfuscated camera2 control task class that the decompiled library copy in app.control.StateChangeTask names; only the members it calls.
public class f implements Runnable {
    /**
     * Built with a control and an int kind; run does nothing here.
     */
    public f(Camera2CameraControlImpl control, int kind) {
    }

    @Override
    public void run() {
    }
}
