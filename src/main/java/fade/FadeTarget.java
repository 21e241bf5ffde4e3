package fade;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stands in for the Material holder of two layers faded together on a host view.
 */
public final class FadeTarget {
    /**
     * Unset fields stay null; the two layers are faded together on hostView.
     */
    public Drawable firstLayer;
    public Drawable secondLayer;
    public View hostView;
}
