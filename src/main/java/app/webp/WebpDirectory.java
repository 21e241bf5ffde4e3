/*
 * Maps WebP tag ids 1 to 4 to display names and names the directory "WebP". The map is static and
 * filled once at class load, so all instances share it.
 */
package app.webp;

import java.util.HashMap;

import metadata.TagDirectory;
import util.MapUtil;

public final class WebpDirectory extends TagDirectory {
    public static final HashMap tagNames = new HashMap<>();

    static {
        MapUtil.putPair(1, tagNames, "Image Height", 2, "Image Width");
        MapUtil.putPair(3, tagNames, "Has Alpha", 4, "Is Animation");
    }

    @Override
    public final String getDirectoryName() {
        return "WebP";
    }

    @Override
    public final HashMap getTagNameMap() {
        return tagNames;
    }
}
