package Z0;

// Stand-in for an obfuscated camera capture manager class (a copy of app.norrivex.CameraCaptureManager) that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class b_2 {
    public J.d_2 d;
    public boolean a;

    public void b() {
    }
}
