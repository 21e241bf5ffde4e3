package com.qualario.Dashie.halite.screensaver;

import D4.e_2;

public enum PhotoSourceType {
    LOCAL_FOLDER,
    IMMICH,
    GOOGLE_PHOTOS,
    HA_MEDIA;

    /**
     * Built once from values(), so entry order follows declaration order.
     */
    private static final T3.a_2 ENTRIES = e_2.i(values());

    public static T3.a_2 getEntries() {
        return ENTRIES;
    }
}
