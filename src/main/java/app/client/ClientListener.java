package app.client;

/**
 * Observes a client session.
 */
public interface ClientListener {
}
