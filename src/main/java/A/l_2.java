package A;

// Stand-in for an obfuscated merged static helpers / base class that the decompiled library copy in app.dispatch.SwitchRunnable and app.dispatch.ArgsRunnable names (also app.signin); only the members they call.
public class l_2 {
    public f2.Client buildClient(android.content.Context c, android.os.Looper l, h2.ClientSettings s, Object o, f2.ConnectionCallbacks cb, f2.OnConnectionFailedListener fl) {
        // Either listener that is not a g2.l_2 makes this cast throw ClassCastException before the
        // other overload runs.
        return buildClient(c, l, s, o, (g2.l_2) cb, (g2.l_2) fl);
    }

    public f2.Client buildClient(android.content.Context c, android.os.Looper l, h2.ClientSettings s, Object o, g2.l_2 cb, g2.l_2 fl) {
        // Subclasses that build clients must override this; the base version always throws.
        throw new UnsupportedOperationException("buildClient must be implemented");
    }

    public static Object h() {
        return null;
    }

    public static I0.A_2 g(Object context) {
        return null;
    }
}
