package d0;

/**
 * Unchecked exception carrying a message.
 */
public final class j_2 extends RuntimeException {
    public j_2(String message) {
        // toString() throws NullPointerException if the message is null.
        super(message.toString());
    }
}
