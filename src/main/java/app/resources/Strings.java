package app.resources;

/**
 * Stands in for Material's R.string entries the library copies name (no Material resources are built).
 */
public abstract class Strings {
    /**
     * Not final and not set here, so it reads 0 until assigned.
     */
    public static int mtrl_chip_close_icon_content_description;
}
