package A;

// Stand-in for an obfuscated CameraX surface processor handler class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public class e_2 {
    public void b(G.s_2 entry, java.util.Map.Entry<?, ?> value) {
    }
}
