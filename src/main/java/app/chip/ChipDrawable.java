package app.chip;

import android.graphics.drawable.Drawable;

import app.text.TextLayoutCallback;

/**
 * Stands in for Material's ChipDrawable: the close icon's visibility, the text and whether it is
 * ellipsized.
 */
public abstract class ChipDrawable extends Drawable implements TextLayoutCallback {
    public boolean closeIconVisible;
    public boolean shouldEllipsize;
    public CharSequence text;
}
