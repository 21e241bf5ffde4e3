package G;

// Stand-in for the CameraX SurfaceOutputImpl class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class SurfaceOutputImpl {
    public final Object lock = new Object();
    public java.util.concurrent.Executor executor;
    public C.d_2 eventListener;
    public boolean hasPendingCloseRequest;
    public android.view.Surface surface;

    public void requestClose() {
    }
}
