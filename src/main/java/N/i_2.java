package N;

// Stand-in (smallest type) for an obfuscated CallbackToFutureAdapter.Completer class that the decompiled library copy in app.dispatch.SwitchRunnable, app.dispatch.ArgsRunnable and app.control.StateChangeTask names; only the members it calls.
public class i_2 {
    public boolean a(Object value) {
        return false;
    }

    public boolean b(Throwable t) {
        return false;
    }
}
