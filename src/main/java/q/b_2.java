package q;

// Stand-in for an obfuscated camera2 capture session helper class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public class b_2 {
    /**
     * Takes a holder, a session and a surface; this class keeps nothing.
     */
    public static void a(Object holder, android.hardware.camera2.CameraCaptureSession session, android.view.Surface surface) {
    }
}
