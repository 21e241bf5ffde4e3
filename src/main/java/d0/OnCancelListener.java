package d0;

/**
 * Listener told when an operation is cancelled.
 */
public interface d_2 {
    void onCancel();
}
