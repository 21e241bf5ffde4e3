/*
 * Unchecked exception with a required message; a null message throws NullPointerException.
 */
package d0;

public final class OperationCanceledException extends RuntimeException {
    public OperationCanceledException(String message) {
        super(message.toString());
    }
}
