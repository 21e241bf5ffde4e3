/*
 * Lists the four kinds of photo source and exposes them as a Kotlin EnumEntries list built once
 * from values().
 */
package com.qualario.Dashie.halite.screensaver;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PhotoSourceType {
    LOCAL_FOLDER,
    IMMICH,
    GOOGLE_PHOTOS,
    HA_MEDIA;

    private static final EnumEntries<PhotoSourceType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<PhotoSourceType> getEntries() {
        return ENTRIES;
    }
}
