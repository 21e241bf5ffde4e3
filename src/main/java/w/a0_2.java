package w;

// Stand-in (smallest type) for an obfuscated CameraX SurfaceRequest class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class a0_2 {
    public android.util.Size b;

    public void a(android.view.Surface surface, java.util.concurrent.Executor executor, G.j_2 listener) {
    }
}
