package I0;

// Stand-in for an obfuscated emoji2 font provider class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public class A_2 {
    public Object b;
}
