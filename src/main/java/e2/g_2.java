package e2;

// Stand-in for an obfuscated emoji2 font request loader class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public class g_2 {
    /**
     * Untyped and unset here, so it stays null until a caller assigns it.
     */
    public Object a;
}
