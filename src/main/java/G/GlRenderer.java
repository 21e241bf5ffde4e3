package G;

// Stand-in (smallest type) for an obfuscated CameraX OpenGlRenderer (the type of G.k_2.a_3) class that the decompiled library copy in app.dispatch.SwitchRunnable and app.dispatch.ArgsRunnable names; only the members it calls.
public class GlRenderer {
    public final java.util.HashMap<android.view.Surface, m_2> b = new java.util.HashMap<>();
    public int i;

    public void d(boolean initialized) {
    }

    public void c() {
    }

    public void l(w.s_2 outputSurface) {
    }
}
