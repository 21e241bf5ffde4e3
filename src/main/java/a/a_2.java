package a;

// Stand-in for an obfuscated merged static helpers class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class a_2 {
    public static Object u(Object value) {
        return value;
    }
}
