package wrapper;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

/**
 * Stands in for the ContextThemeWrapper Material wraps a context in; overlayResId is the theme
 * overlay applied on top.
 */
public class OverlayContextWrapper extends ContextThemeWrapper {
    public int overlayResId;

    public OverlayContextWrapper(Context base) {
        // Set overlayResId before the theme is first used, because it is applied only then.
        super(base, 0);
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
        // Applied after the base theme with force true, so overlay attributes override the same
        // attributes of the base theme.
        theme.applyStyle(overlayResId, true);
    }
}
