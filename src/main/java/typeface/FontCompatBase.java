package typeface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import fontprovider.FontFileInfo;
import fontres.FontFamilyEntry;

import java.io.InputStream;

/**
 * Per-API-level factory for Typefaces from font resources, provider fonts and streams.
 */
public abstract class FontCompatBase {
    public abstract Typeface createFromFamilyEntry(Context context, FontFamilyEntry entry, Resources resources, int targetStyle);

    public abstract Typeface createFromFontInfos(Context context, FontFileInfo[] fontFiles, int targetStyle);

    /**
     * Chooses which of several font files best serves targetStyle.
     */
    public abstract FontFileInfo findBestInfo(FontFileInfo[] fontFiles, int targetStyle);

    public abstract Typeface createFromResourceFont(Context context, Resources resources, int fontFileResId, String resourceName, int style);

    public abstract Typeface createFromStream(Context context, InputStream stream);
}
