/*
 * Supplies the chip's view outline, which shapes its shadow and clipping, by delegating to its
 * ChipDrawable.
 */
package app.chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public final class ChipOutlineProvider extends ViewOutlineProvider {

    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        ChipDrawable drawable = this.chip.chipDrawable;
        if (drawable != null) {
            drawable.getOutline(outline);
        } else {
            // Without a drawable the outline is made fully transparent, so it casts no shadow.
            outline.setAlpha(0.0F);
        }
    }
}
