/*
 * Groups a lock, an insertion-ordered map and set and a volatile closed flag. A static helper
 * closes an AutoCloseable and rethrows any failure wrapped in a RuntimeException.
 */
package app.io;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class CloseableHolder
{
    public final SyncLock store = new SyncLock();

    public final LinkedHashMap map = new LinkedHashMap();

    public final LinkedHashSet set = new LinkedHashSet();

    public volatile boolean closed;

    public static void closeWithRuntimeException(AutoCloseable closeable) {
        // A null closeable is ignored, so callers may pass a resource that was never opened.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
            return;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
