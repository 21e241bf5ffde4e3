/*
 * Implements EventLogger and always reports itself enabled. It answers every error or message call
 * by appending a new LogEntry, whose metadata is entryTemplate, to the entries queue. name,
 * entryTemplate and entries are public fields that the caller has to set beforehand, because a
 * null queue makes each log call throw.
 */
package app.logging;

import java.util.Queue;

import logapi.EventLogger;
import logrouting.LogSource;

public final class CollectingLogger implements EventLogger {
    public String name;
    public LogSource entryTemplate;
    public Queue entries;

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void logError(String message, Throwable exception) {

        LogEntry entry = new LogEntry();
        System.currentTimeMillis();
        // Every entry is given the same entryTemplate reference, so a later change to that object
        // shows in all of the entries.
        entry.metadata = entryTemplate;
        Thread.currentThread().getName();
        entries.add(entry);
    }

    @Override
    public final void logMessage(String message) {

        LogEntry entry = new LogEntry();
        System.currentTimeMillis();
        entry.metadata = entryTemplate;
        Thread.currentThread().getName();
        entries.add(entry);
    }
}
