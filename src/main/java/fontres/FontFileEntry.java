package fontres;

/**
 * One font entry of a font-family resource.
 */
public final class FontFileEntry {
    public int resourceId;
    public int weight;
    public boolean italic;
    public int ttcIndex;
    /**
     * A font variation string such as "'wght' 700"; it may be null.
     */
    public String variationSettings;
}
