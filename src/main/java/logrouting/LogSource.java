package logrouting;

/**
 * Where a log entry comes from.
 */
public interface LogSource {
}
