package app.webp;

import java.util.HashMap;

import app.util.ErrorLog;

public final class WebpMetadataReader extends w1.a_2 {
    public static final HashMap tagNames = new HashMap<>();

    static {
        // Tag ids 1 to 4 map to display names for the directory's tags.
        ErrorLog.putPairs(1, tagNames, "Image Height", 2, "Image Width");
        ErrorLog.putPairs(3, tagNames, "Has Alpha", 4, "Is Animation");
    }

    public WebpMetadataReader() {
        // Installs the descriptor, which receives this directory as its owner.
        this.d = new X1.a_2(1, this);
    }

    @Override
    public final String j() {
        return "WebP";
    }

    @Override
    public final HashMap p() {
        return tagNames;
    }
}
