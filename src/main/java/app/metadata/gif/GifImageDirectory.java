/*
 * Directory named "GIF Image" for one image's tags, namely position, size, local colour table
 * flags, its bits per pixel and interlacing. Their names go into a static map that is filled once
 * at class load and shared by every instance.
 */
package app.metadata.gif;

import java.util.HashMap;

import metadata.TagDirectory;
import util.MapUtil;

public final class GifImageDirectory extends TagDirectory
{
    public static final HashMap tagNameMap = new HashMap();

    static
    {
        MapUtil.putPair(1, tagNameMap, "Left", 2, "Top");
        MapUtil.putPair(3, tagNameMap, "Width", 4, "Height");
        MapUtil.putPair(5, tagNameMap, "Has Local Colour Table", 6, "Is Interlaced");
        MapUtil.putPair(7, tagNameMap, "Is Local Colour Table Sorted", 8, "Local Colour Table Bits Per Pixel");
    }

    public GifImageDirectory()
    {
    }

    @Override
    public final String getDirectoryName()
    {
        return "GIF Image";
    }

    @Override
    public final HashMap getTagNameMap()
    {
        return tagNameMap;
    }
}
