/*
 * Tag directory named "GIF Comment" with one tag, id 1, kept in a static map that every instance
 * shares.
 */
package app.metadata.gif;

import java.util.HashMap;

import metadata.TagDirectory;

public final class GifCommentDirectory extends TagDirectory
{
    public static final HashMap tagNameMap = new HashMap();

    static
    {
        tagNameMap.put(1, "Comment");
    }

    public GifCommentDirectory()
    {
    }

    @Override
    public final String getDirectoryName()
    {
        return "GIF Comment";
    }

    @Override
    public final HashMap getTagNameMap()
    {
        return tagNameMap;
    }
}
