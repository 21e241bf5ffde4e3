package fontprovider;

import android.net.Uri;

/**
 * A font file returned by a font provider.
 */
public final class FontFileInfo {
    public Uri uri;
    public int weight;
    public boolean italic;
    /**
     * The index of the face in a TrueType collection file, 0 for the first.
     */
    public int ttcIndex;
}
