package B;

// Stand-in for an obfuscated ListenableFuture class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public interface b_2 {
    Object get() throws Exception;
}
