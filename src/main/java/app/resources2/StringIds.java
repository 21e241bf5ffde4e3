/*
 * Maps three string names to int identifiers read by name.
 */
package app.resources2;

public abstract class StringIds {
    public static int app_name = 2131755036;
    public static int purchase_instructions = 2131755252;
    public static int voice_hint = 2131755271;
}
