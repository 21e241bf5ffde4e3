/*
 * Registers display names for the GIF header tags, up to id 9 for the pixel aspect ratio, in one
 * static map filled when the class loads. The directory is named "GIF Header", and every instance
 * hands out that same map, so the tag names cannot differ between instances.
 */
package app.metadata.gif;

import java.util.HashMap;

import metadata.TagDirectory;
import util.MapUtil;

/**
 * Describes tags specific to a GIF Data Stream.
 */
public final class GifHeaderDirectory extends TagDirectory
{

    public static final HashMap tagNameMap = new HashMap();

    static
    {
        MapUtil.putPair(1, tagNameMap, "GIF Format Version", 3, "Image Height");
        MapUtil.putPair(2, tagNameMap, "Image Width", 4, "Color Table Size");
        MapUtil.putPair(5, tagNameMap, "Is Color Table Sorted", 6, "Bits per Pixel");
        MapUtil.putPair(7, tagNameMap, "Has Global Color Table", 8, "Background Color Index");
        tagNameMap.put(9, "Pixel Aspect Ratio");
    }

    public GifHeaderDirectory()
    {
    }

    @Override
    public final String getDirectoryName()
    {
        return "GIF Header";
    }

    @Override
    public final HashMap getTagNameMap()
    {
        return tagNameMap;
    }
}
