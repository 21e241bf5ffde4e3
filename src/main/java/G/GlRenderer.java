package G;

// Stand-in for the CameraX OpenGlRenderer (the type of G.DefaultSurfaceProcessor.glRenderer) class that the decompiled library copy in app.dispatch.SwitchRunnable and app.dispatch.ArgsRunnable names; only the members it calls.
public class GlRenderer {
    public final java.util.HashMap<android.view.Surface, OutputSurface> outputSurfaceMap = new java.util.HashMap<>();
    public int externalTextureId;

    public void checkInitializedOrThrow(boolean initialized) {
    }

    public void checkGlThreadOrThrow() {
    }

    public void l(w.s_2 outputSurface) {
    }
}
