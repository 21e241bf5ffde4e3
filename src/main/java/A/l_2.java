package A;

// Stand-in (smallest type) for an obfuscated merged static helpers / base class that the decompiled library copy in app.dispatch.SwitchRunnable and app.dispatch.ArgsRunnable names; only the members it calls.
public class l_2 {
    public static Object h() {
        return null;
    }

    public static I0.A_2 g(Object context) {
        return null;
    }
}
