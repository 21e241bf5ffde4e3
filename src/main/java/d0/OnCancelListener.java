/*
 * Single-method callback that CancellationSignal invokes to report cancellation.
 */
package d0;

public interface OnCancelListener {
    void onCancel();
}
