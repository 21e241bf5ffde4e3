package app.util;

import android.graphics.Typeface;

/**
 * Stands in for Material's TextAppearanceFontCallback.
 */
public abstract class TextAppearanceFontCallback {
    public abstract void onFontLoaded(Typeface font, boolean retrying);

    /**
     * Only an int code arrives; no Typeface comes with a failure.
     */
    public abstract void onFontFailed(int error);
}
