package B;

// Stand-in for an obfuscated CameraX Futures helper class that the decompiled library copy in app.dispatch.SwitchRunnable names; only the members it calls.
public class h_2 {
    public static void e(boolean cancel, Object future, N.Completer completer, Object executor) {
    }
}
