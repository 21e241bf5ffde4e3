package X2;

// Stand-in for the CameraControl.OperationCanceledException class that the decompiled library copy in app.control.StateChangeTask names; only the members it calls.
public class OperationCanceledException extends Exception {
    public OperationCanceledException(String message) {
        super(message);
    }
}
