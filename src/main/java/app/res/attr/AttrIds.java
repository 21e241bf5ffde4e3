/*
 * Holds integer attribute ids as static fields of an abstract class that has no methods, so the
 * class is only read for its values. The fields are not final, so each read takes the current
 * value rather than a constant inlined at compile time.
 */
package app.res.attr;

public abstract class AttrIds
{
    public static int alpha = 2130903084;

    public static int font = 2130903525;

    public static int fontProviderAuthority = 2130903527;

    public static int fontProviderCerts = 2130903528;

    public static int fontProviderFetchStrategy = 2130903529;

    public static int fontProviderFetchTimeout = 2130903530;

    public static int fontProviderPackage = 2130903531;

    public static int fontProviderQuery = 2130903532;

    public static int fontProviderSystemFontFamily = 2130903533;

    public static int fontStyle = 2130903534;

    public static int fontVariationSettings = 2130903535;

    public static int fontWeight = 2130903536;

    public static int lStar = 2130903627;

    public static int nestedScrollViewStyle = 2130903848;

    public static int queryPatterns = 2130903904;

    public static int shortcutMatchRequired = 2130903946;

    public static int ttcIndex = 2130904178;

}
