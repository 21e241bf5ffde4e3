package styleattrs;

/**
 * Stands in for the Material R.attr entries ThemeOverlays reads (no Material resources are built).
 */
public abstract class AppAttrs {
    public static int theme;
    public static int materialThemeOverlay;
}
