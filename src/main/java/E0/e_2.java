package E0;

// Stand-in (smallest type) for an obfuscated merged library class (Api / options builder) class that the decompiled library copy in app.dispatch.ArgsRunnable and app.dispatch.DelegatingConsumer names; only the members it calls.
public class e_2 {
    public void K(e0.d_2 result) {
    }
}
