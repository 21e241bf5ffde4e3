package Z0;

// Stand-in (smallest type) for an obfuscated camera capture manager copy (app.norrivex.CameraCaptureManager, left out of the build) class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class b_2 {
    public J.d_2 d;
    public boolean a;

    public void b() {
    }
}
