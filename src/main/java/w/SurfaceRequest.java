package w;

// Stand-in for the CameraX SurfaceRequest class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class SurfaceRequest {
    /**
     * Starts null until it is assigned.
     */
    public android.util.Size resolution;

    public void provideSurface(android.view.Surface surface, java.util.concurrent.Executor executor, G.j_2 listener) {
    }
}
