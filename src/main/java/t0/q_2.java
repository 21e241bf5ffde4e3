package t0;

// Stand-in for an obfuscated emoji2 metadata loader class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public class q_2 {
    public final Object d = new Object();
    public java.util.concurrent.Executor f;
}
