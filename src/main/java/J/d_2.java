package J;

// Stand-in for an obfuscated CameraX ProcessCameraProvider class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class d_2 {
}
