package t0;

// Stand-in for an obfuscated emoji2 loader callback class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public class l_2 {
    public l_2(A4.a_2 callback, java.util.concurrent.ThreadPoolExecutor executor) {
    }
}
