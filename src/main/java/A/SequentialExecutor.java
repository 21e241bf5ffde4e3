package A;

// Stand-in for the CameraX SequentialExecutor class that the decompiled library copy in app.dispatch.ArgsRunnable names; only the members it calls.
public class SequentialExecutor implements java.util.concurrent.Executor {
    @Override
    public void execute(Runnable command) {
    }
}
