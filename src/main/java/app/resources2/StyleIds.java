/*
 * Holds int identifiers for theme and widget style names; like the sibling classes, its fields are
 * mutable, not constants.
 */
package app.resources2;

public abstract class StyleIds {
    public static int Theme_Dashie = 2131821101;
    public static int Theme_Dashie_Default = 2131821102;
    public static int Theme_Dashie_Dialog = 2131821103;
    public static int Theme_Dashie_Splash = 2131821104;
    public static int Widget_Dashie_Button_Dialog = 2131821377;
    public static int Widget_Dashie_Button_Dialog_Text = 2131821378;
}
