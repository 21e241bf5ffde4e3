/*
 * Tag directory named "GIF Animation" whose single tag, id 1, is the iteration count. Every
 * instance returns the same static map.
 */
package app.metadata.gif;

import java.util.HashMap;

import metadata.TagDirectory;

public final class GifAnimationDirectory extends TagDirectory
{
    public static final HashMap tagNameMap = new HashMap();

    static
    {
        tagNameMap.put(1, "Iteration Count");
    }

    public GifAnimationDirectory()
    {
    }

    @Override
    public final String getDirectoryName()
    {
        return "GIF Animation";
    }

    @Override
    public final HashMap getTagNameMap()
    {
        return tagNameMap;
    }
}
