package t0;

// Stand-in for an obfuscated emoji2 metadata loader class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public interface i_2 {
    void a(l_2 callback);
}
