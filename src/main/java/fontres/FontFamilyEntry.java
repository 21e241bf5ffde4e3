package fontres;

/**
 * A parsed font-family resource: its font entries.
 */
public final class FontFamilyEntry {
    /**
     * Null until assigned; callers handle a null or empty array.
     */
    public FontFileEntry[] entries;
}
