package G;

// Stand-in for an obfuscated CameraX surface release listener class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class j_2 {
    public j_2(DefaultSurfaceProcessor processor, android.graphics.SurfaceTexture texture, android.view.Surface surface) {
    }
}
