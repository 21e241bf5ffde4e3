package d0;

/**
 * Cancellation holder; a marks cancelled, b is the listener, c marks a cancel in progress.
 */
public final class e_2 {
    public boolean a;
    public d_2 b;
    public boolean c;

    // Waits for a running cancellation, then notifies a newly set listener if already cancelled.
    public final void a(d_2 listener) {
        synchronized (this) {
            // Blocks until no cancel is in progress, so the listener is never swapped while one
            // runs.
            while (this.c) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
            // Setting the same listener again does nothing and will not call it twice.
            if (this.b == listener) {
                return;
            }
            this.b = listener;
            if (!this.a || listener == null) {
                return;
            }
        }
        // Called outside the lock so listener code cannot deadlock against this object.
        listener.onCancel();
    }
}
