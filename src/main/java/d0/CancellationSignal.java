package d0;

/**
 * Cancellation holder: whether it is cancelled, its listener, and whether a cancel is in progress.
 */
public final class CancellationSignal {
    public boolean isCanceled;
    public OnCancelListener onCancelListener;
    public boolean cancelInProgress;

    // Waits for a running cancellation, then notifies a newly set listener if already cancelled.
    public final void setOnCancelListener(OnCancelListener listener) {
        synchronized (this) {
            // Blocks until no cancel is in progress, so the listener is never swapped while one
            // runs.
            while (this.cancelInProgress) {
                try {
                    // An interrupt is swallowed and the loop waits again, so this returns only
                    // once cancelInProgress is false.
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
            // Setting the same listener again does nothing and will not call it twice.
            if (this.onCancelListener == listener) {
                return;
            }
            this.onCancelListener = listener;
            // Passing null clears the old listener, and a null listener is never called.
            if (!this.isCanceled || listener == null) {
                return;
            }
        }
        // Called outside the lock so listener code cannot deadlock against this object.
        listener.onCancel();
    }
}
