package com.qualario.Dashie.halite.screensaver;

import java.util.List;

/**
 * Abstraction over a photo source (local folder, Immich, Google Photos,
 * Home Assistant media).
 */
public interface PhotoSource {
    /**
     * Tells callers which backend this source reads from.
     */
    PhotoSourceType getSourceType();

    /** Current photos of this source. */
    List<PhotoItem> getPhotos();

    /** Pulls updates from the source. */
    Object sync(Q3.d_2 continuation);

    /** Whether this source supports auto-sync. */
    boolean supportsAutoSync();
}
