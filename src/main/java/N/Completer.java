package N;

// Stand-in for the CallbackToFutureAdapter.Completer class that the decompiled library copy in app.dispatch.SwitchRunnable, app.dispatch.ArgsRunnable and app.control.StateChangeTask names; only the members it calls.
public class Completer {
    public boolean set(Object value) {
        return false;
    }

    public boolean setException(Throwable t) {
        return false;
    }
}
