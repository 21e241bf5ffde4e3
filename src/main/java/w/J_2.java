package w;

// Stand-in for an obfuscated CameraX camera internal class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public class J_2 {
    public void G(java.util.concurrent.Executor executor, E0.e_2 listener) {
    }
}
