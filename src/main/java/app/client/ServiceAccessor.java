package app.client;

/**
 * Gives a session access to its service.
 */
public interface ServiceAccessor {
}
