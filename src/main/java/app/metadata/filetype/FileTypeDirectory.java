/*
 * Gives the tag directory for detected file types the name "File Type" and a table of display
 * names for its tags. The table is static and is filled once when the class loads.
 */
package app.metadata.filetype;

import java.util.HashMap;

import metadata.TagDirectory;
import util.MapUtil;

/**
 * Tag names for detected file type information.
 */
public final class FileTypeDirectory extends TagDirectory
{
    public static final HashMap tagNameMap = new HashMap();

    static
    {
        MapUtil.putPair(1, tagNameMap, "Detected File Type Name", 2, "Detected File Type Long Name");
        MapUtil.putPair(3, tagNameMap, "Detected MIME Type", 4, "Expected File Name Extension");
    }

    public FileTypeDirectory()
    {
    }

    @Override
    public final String getDirectoryName()
    {
        return "File Type";
    }

    @Override
    public final HashMap getTagNameMap()
    {
        // Returns the shared static map itself, so a change made through it is seen by every
        // instance.
        return tagNameMap;
    }
}
