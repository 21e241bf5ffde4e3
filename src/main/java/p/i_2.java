package p;

// Stand-in for an obfuscated camera2 queued task class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public class i_2 implements Runnable {
    /**
     * Takes a task, a kind and a completer; run does nothing here.
     */
    public i_2(B.l_2 task, int kind, N.Completer completer) {
    }

    @Override
    public void run() {
    }
}
