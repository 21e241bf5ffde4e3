package G;

// Stand-in for the CameraX DefaultSurfaceProcessor class that the decompiled library copy in app.dispatch.SwitchRunnable and app.dispatch.ArgsRunnable names; only the members it calls.
public class DefaultSurfaceProcessor implements android.graphics.SurfaceTexture.OnFrameAvailableListener {
    public java.util.concurrent.Executor glExecutor;
    public android.os.Handler glHandler;
    public GlRenderer glRenderer;
    public final java.util.HashMap<SurfaceOutputImpl, android.view.Surface> outputSurfaces = new java.util.HashMap<>();
    public final java.util.ArrayList<a_2> k = new java.util.ArrayList<>();
    public int inputSurfaceCount;
    public boolean isReleased;

    @Override
    public void onFrameAvailable(android.graphics.SurfaceTexture surfaceTexture) {
    }
}
