/*
 * Builds the context a view should inflate with. It reads a theme overlay id from the view's
 * attributes and default style, and when one is set and not already applied, it wraps the context
 * and applies the view's own theme to the wrapper.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import styleattrs.AppAttrs;
import wrapper.OverlayContextWrapper;

public abstract class ThemeOverlays {

    public static final int[] THEME_ATTRS = {
            android.R.attr.theme, AppAttrs.theme
    };
    public static final int[] THEME_OVERLAY_ATTRS = {
            AppAttrs.materialThemeOverlay
    };

    // Wraps the context with the overlay style from the attributes, unless it already carries that overlay.
    public static Context applyThemeOverlay(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        Context overlayContext;
        int themeOverlay;
        int theme;
        TypedArray array = context.obtainStyledAttributes(set, THEME_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int overlayId = array.getResourceId(0, 0);
        array.recycle();
        // A context already wrapped with the same overlay id is returned as is, so nested views
        // don't stack one wrapper per level, and an overlayId of 0 also returns the input
        // unchanged.
        boolean sameOverlay = context instanceof OverlayContextWrapper && ((OverlayContextWrapper) context).overlayResId == overlayId;
        if (overlayId != 0 && !sameOverlay) {
            overlayContext = new OverlayContextWrapper(context);
            ((OverlayContextWrapper) overlayContext).overlayResId = overlayId;
            TypedArray attrs = context.obtainStyledAttributes(set, THEME_ATTRS);
            theme = attrs.getResourceId(0, 0);
            themeOverlay = attrs.getResourceId(1, 0);
            attrs.recycle();
            // android:theme wins, and the app theme attribute is used only when android:theme is
            // 0; when both are 0, the wrapper is returned with no style applied.
            if (theme == 0) {
                theme = themeOverlay;
            }
            if (theme != 0) {
                overlayContext.getTheme().applyStyle(theme, true);
            }
            return overlayContext;
        }
        return context;
    }

}
