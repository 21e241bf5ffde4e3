package l4;

// Stand-in for an obfuscated kotlinx.coroutines Android HandlerContext class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class c_2 {
    /**
     * Null until assigned; work posted through it runs on that handler's looper.
     */
    public android.os.Handler b;
}
