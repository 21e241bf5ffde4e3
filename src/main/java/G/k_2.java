package G;

// Stand-in (smallest type) for an obfuscated CameraX DefaultSurfaceProcessor class that the decompiled library copy in app.dispatch.SwitchRunnable and app.dispatch.ArgsRunnable names; only the members it calls.
public class k_2 implements android.graphics.SurfaceTexture.OnFrameAvailableListener {
    public java.util.concurrent.Executor c;
    public android.os.Handler d;
    public GlRenderer a_3;
    public final java.util.HashMap<t_2, android.view.Surface> h = new java.util.HashMap<>();
    public final java.util.ArrayList<a_2> k = new java.util.ArrayList<>();
    public int i;
    public boolean j;

    @Override
    public void onFrameAvailable(android.graphics.SurfaceTexture surfaceTexture) {
    }
}
