package logapi;

/**
 * A named logger that records messages and errors.
 */
public interface EventLogger {
    String getName();

    /**
     * Callers can check this before building costly log messages.
     */
    boolean isEnabled();

    void logError(String message, Throwable exception);

    void logMessage(String message);
}
