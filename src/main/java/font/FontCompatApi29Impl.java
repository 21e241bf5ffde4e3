/*
 * Builds platform Typefaces on API 29 and later from resource font-family entries, provider font
 * files or a single resource font. The two family paths collect fonts into one FontFamily and skip
 * any entry whose build or open fails with IOException. They then use findBestFont to pick the
 * font closest to the requested style and set that style on a CustomFallbackBuilder. Any other
 * exception makes these creators return null. The info and stream entry points throw instead of
 * building.
 */
package font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import fontprovider.FontFileInfo;
import fontres.FontFamilyEntry;
import fontres.FontFileEntry;
import typeface.FontCompatBase;

import java.io.IOException;
import java.io.InputStream;

public final class FontCompatApi29Impl extends FontCompatBase {
    /**
     * Bit 1 of targetStyle requests weight 700 instead of 400, and bit 2 requests slant 1. For
     * example, 3 asks for bold italic.
     */
    public static Font findBestFont(FontFamily fontFamily, int targetStyle) {
        FontStyle desiredStyle = new FontStyle(
                (targetStyle & 1) != 0 ? 700 : 400,
                (targetStyle & 2) != 0 ? 1 : 0
        );
        // The family must hold at least one font. Both callers build it only after one was added.
        // Because the comparison is strict, ties keep the earlier font.
        Font bestFont = fontFamily.getFont(0);
        FontStyle firstStyle = bestFont.getStyle();
        int bestDistance = styleDistance(desiredStyle, firstStyle);
        for (int i = 1; i < fontFamily.getSize(); i++) {
            Font candidate = fontFamily.getFont(i);
            int distance = styleDistance(desiredStyle, candidate.getStyle());
            if (distance < bestDistance) {
                bestFont = candidate;
                bestDistance = distance;
            }
        }
        return bestFont;
    }

    /**
     * Each 100 units of weight difference counts 1, using integer division, and a slant mismatch
     * adds 2. For example, desired 700 italic against 400 upright gives 3 + 2 = 5, and 750 against
     * 700 counts 0.
     */
    public static int styleDistance(FontStyle desiredStyle, FontStyle candidateStyle) {
        return Math.abs(desiredStyle.getWeight() - candidateStyle.getWeight())
                / 100
                + (desiredStyle.getSlant() == candidateStyle.getSlant()
                ? 0
                : 2);
    }

    @Override
    public final Typeface createFromFamilyEntry(Context context, FontFamilyEntry entry, Resources resources, int targetStyle) {
        FontFamily.Builder listBuilder = null;
        try {
            // Each entry becomes a Font carrying its own weight, slant, TTC index and variation
            // settings. The first successful font seeds the family builder.
            for (FontFileEntry font : entry.entries) {
                try {
                    Font.Builder fontBuilder = new Font.Builder(resources, font.resourceId);
                    fontBuilder.setWeight(font.weight);
                    fontBuilder.setSlant(font.italic ? 1 : 0);
                    fontBuilder.setTtcIndex(font.ttcIndex);
                    fontBuilder.setFontVariationSettings(font.variationSettings);
                    Font platformFont = fontBuilder.build();
                    if (listBuilder == null) {
                        listBuilder = new FontFamily.Builder(platformFont);
                    } else {
                        listBuilder.addFont(platformFont);
                    }
                } catch (IOException e) {
                    continue;
                }
            }
            // An empty entry list, or every entry failing, yields null.
            if (listBuilder == null) {
                return null;
            }
            FontFamily fontFamily = listBuilder.build();
            Font bestFont = findBestFont(fontFamily, targetStyle);
            Typeface.CustomFallbackBuilder fallbackBuilder = new Typeface.CustomFallbackBuilder(fontFamily);
            // For example, with regular and bold available and bold italic requested, the
            // distances are 5 and 2. The typeface therefore takes the bold style.
            fallbackBuilder.setStyle(bestFont.getStyle());
            return fallbackBuilder.build();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final Typeface createFromFontInfos(Context context, FontFileInfo[] fontFiles, int targetStyle) {
        ContentResolver contentResolver = context.getContentResolver();
        FontFamily.Builder listBuilder = null;
        try {
            for (FontFileInfo fontFile : fontFiles) {
                try {
                    // Each file is opened read-only through the content resolver. A null
                    // descriptor skips that file.
                    ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(
                            fontFile.uri, "r", null);
                    if (descriptor == null) {
                        continue;
                    } else {
                        try {
                            Font.Builder fontBuilder = new Font.Builder(descriptor);
                            fontBuilder.setWeight(fontFile.weight);
                            fontBuilder.setSlant(fontFile.italic ? 1 : 0);
                            fontBuilder.setTtcIndex(fontFile.ttcIndex);
                            Font platformFont = fontBuilder.build();
                            if (listBuilder == null) {
                                listBuilder = new FontFamily.Builder(platformFont);
                            } else {
                                listBuilder.addFont(platformFont);
                            }
                        } catch (Throwable th) {
                            try {
                                descriptor.close();
                            } catch (Throwable suppressed) {
                                th.addSuppressed(suppressed);
                            }
                            throw th;
                        }
                    }
                    // The descriptor is also closed after a successful build. An IOException from
                    // opening, building or closing skips only that file.
                    descriptor.close();
                } catch (IOException e) {
                    continue;
                }
            }
            if (listBuilder == null) {
                return null;
            }
            FontFamily fontFamily = listBuilder.build();
            Font bestFont = findBestFont(fontFamily, targetStyle);
            Typeface.CustomFallbackBuilder fallbackBuilder = new Typeface.CustomFallbackBuilder(fontFamily);
            fallbackBuilder.setStyle(bestFont.getStyle());
            return fallbackBuilder.build();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final FontFileInfo findBestInfo(FontFileInfo[] fontFiles, int targetStyle) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    public final Typeface createFromResourceFont(
            Context context,
            Resources resources,
            int fontFileResId,
            String resourceName,
            int style
    ) {
        try {
            // The family holds this one font, and the typeface takes the style the font reports
            // for itself.
            Font.Builder fontBuilder = new Font.Builder(resources, fontFileResId);
            Font platformFont = fontBuilder.build();
            FontFamily fontFamily = new FontFamily.Builder(platformFont).build();
            Typeface.CustomFallbackBuilder fallbackBuilder = new Typeface.CustomFallbackBuilder(fontFamily);
            fallbackBuilder.setStyle(platformFont.getStyle());
            return fallbackBuilder.build();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final Typeface createFromStream(Context context, InputStream stream) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
