/*
 * Reacts to a font load in one of two ways chosen by kind. Kind 0 targets a Chip: when the font
 * arrives it sets the text again, taking it from the drawable when ellipsizing, then requests
 * layout and a redraw; a failure is ignored. Any other kind targets a TextLayoutState: it marks
 * the state dirty and, if the callback it references is still present, has that ChipDrawable
 * recompute its text layout and redraw.
 */
package app.chip;

import app.text.TextLayoutCallback;
import app.text.TextLayoutState;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import app.util.TextAppearanceFontCallback;

public final class FontLoadCallback extends TextAppearanceFontCallback {

    public final int kind;
    public final Object target;

    public FontLoadCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void noOp(int value) {}

    @Override
    public final void onFontFailed(int error) {
        switch (this.kind) {
            case 0:
                break;
            default:
                TextLayoutState state = (TextLayoutState) this.target;
                state.dirty = true;
                TextLayoutCallback callback = (TextLayoutCallback) state.callbackReference.get();
                if (callback != null) {
                    ChipDrawable drawable = (ChipDrawable) callback;
                    drawable.onTextLayoutChanged();
                    drawable.invalidateSelf();
                }
                break;
        }
    }

    @Override
    public final void onFontLoaded(Typeface font, boolean retrying) {
        switch (this.kind) {
            case 0: {
                Chip chip = (Chip) this.target;
                boolean useEllipsize = chip.chipDrawable.shouldEllipsize;
                // Setting the text again, even when unchanged, makes the view lay it out anew;
                // requestLayout and invalidate then resize and redraw the chip.
                CharSequence text = (useEllipsize) ? chip.chipDrawable.text : chip.getText();
                chip.setText(text);
                chip.requestLayout();
                chip.invalidate();
                break;

            }
            default: {
                // A retrying delivery skips the refresh, so only a first delivery marks the state
                // dirty.
                if (!retrying) {
                    TextLayoutState state = (TextLayoutState) this.target;
                    state.dirty = true;
                    TextLayoutCallback callback = (TextLayoutCallback) state.callbackReference.get();
                    if (callback != null) {
                        ChipDrawable drawable = (ChipDrawable) callback;
                        drawable.onTextLayoutChanged();
                        drawable.invalidateSelf();
                    }
                }
                break;
            }
        }
    }
}
