package G;

// Stand-in (smallest type) for an obfuscated CameraX SurfaceOutputImpl class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class t_2 {
    public final Object b = new Object();
    public java.util.concurrent.Executor h;
    public C.d_2 g;
    public boolean i;
    public android.view.Surface c;

    public void c() {
    }
}
