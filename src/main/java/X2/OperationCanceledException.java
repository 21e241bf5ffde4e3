package X2;

// Stand-in (smallest type) for an obfuscated CameraControl.OperationCanceledException class that the decompiled library copy in app.control.StateChangeTask names; only the members it calls.
public class OperationCanceledException extends Exception {
    public OperationCanceledException(String message) {
        super(message);
    }
}
