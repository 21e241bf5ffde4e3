package q;

// Stand-in for an obfuscated camera2 capture session holder class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public class k_2 {
    /**
     * Untyped and null until a caller assigns it.
     */
    public Object a;
}
