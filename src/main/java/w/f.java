package w;

// Stand-in for an obfuscated CameraX SurfaceOutput event class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class f {
    public f(G.SurfaceOutputImpl surfaceOutput) {
    }
}
