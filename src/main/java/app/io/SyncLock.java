package app.io;

/**
 * Object a holder synchronizes on.
 */
public final class SyncLock {
}
