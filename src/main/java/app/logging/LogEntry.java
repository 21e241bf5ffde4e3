/*
 * Log record whose only field refers to the source metadata that it was logged with.
 */
package app.logging;

import logrouting.LogSource;

public final class LogEntry {
    public LogSource metadata;
}
