package com.qualario.Dashie.halite.screensaver

/**
 * Abstraction over a photo source (local folder, Immich, Google Photos,
 * Home Assistant media).
 */
interface PhotoSource {
    /**
     * Tells callers which backend this source reads from.
     */
    fun getSourceType(): PhotoSourceType

    /** Current photos of this source. */
    fun getPhotos(): List<PhotoItem>

    /** Pulls updates from the source. */
    suspend fun sync()

    /** Whether this source supports auto-sync. */
    fun supportsAutoSync(): Boolean
}
