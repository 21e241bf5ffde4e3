package metadata;

import java.util.HashMap;

/**
 * A metadata directory: its name and the display names of its tag ids.
 */
public abstract class TagDirectory {
    public abstract String getDirectoryName();

    /**
     * A raw map from tag ids to display names, with no type checks.
     */
    public abstract HashMap getTagNameMap();
}
