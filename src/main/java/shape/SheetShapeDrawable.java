package shape;

import android.graphics.drawable.Drawable;

/**
 * Stands in for Material's MaterialShapeDrawable: its state and the flag that rebuilds the path.
 */
public abstract class SheetShapeDrawable extends Drawable {
    public SheetShapeState state;
    /**
     * Set after changing state so the path is rebuilt.
     */
    public boolean dirty;
}
