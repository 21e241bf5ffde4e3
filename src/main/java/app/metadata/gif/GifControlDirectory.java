/*
 * Maps the control-extension tag ids to display names, up to id 5 for the transparent color index.
 * The map is static and filled once at class load, and getTagNameMap returns it by reference under
 * the name "GIF Control".
 */
package app.metadata.gif;

import java.util.HashMap;

import metadata.TagDirectory;
import util.MapUtil;

/**
 * Holds metadata from a GIF Control Extension.
 */
public final class GifControlDirectory extends TagDirectory
{
    public static final HashMap tagNameMap = new HashMap();

    static
    {
        MapUtil.putPair(1, tagNameMap, "Delay", 2, "Disposal Method");
        MapUtil.putPair(3, tagNameMap, "User Input Flag", 4, "Transparent Color Flag");
        tagNameMap.put(5, "Transparent Color Index");
    }

    public GifControlDirectory()
    {
    }

    @Override
    public final String getDirectoryName()
    {
        return "GIF Control";
    }

    @Override
    public final HashMap getTagNameMap()
    {
        return tagNameMap;
    }
}
