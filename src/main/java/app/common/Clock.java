package app.common;

/**
 * Callback a session reports its timing to.
 */
public interface Clock {
}
