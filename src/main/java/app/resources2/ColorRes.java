/*
 * Maps color names to integer ids through mutable static fields of an abstract, method-free class,
 * and no two fields here share a value.
 */
package app.resources2;

public abstract class ColorRes
{
    /**
     * The fields fall into two runs, each in rising order, and the run that starts at
     * backdrop_overlay restarts below the first, so position in the file says nothing about
     * numeric order.
     */
    public static int button_primary_pressed_bg = 2131034159;

    public static int dashie_orange = 2131034177;

    public static int dashie_orange_dark = 2131034178;

    public static int dashie_orange_light = 2131034179;

    public static int error_red = 2131034226;

    public static int orange = 2131034892;

    public static int purple_200 = 2131034901;

    public static int purple_500 = 2131034902;

    public static int purple_700 = 2131034903;

    /**
     * setup_description (2131034913) sits between setup_card_divider (2131034912) and setup_dot
     * (2131034914) of the second run, so values from the two runs interleave and a new id has to
     * be checked against both.
     */
    public static int setup_description = 2131034913;

    public static int setup_link = 2131034917;

    public static int setup_tagline = 2131034918;

    public static int sidebar_divider_light = 2131034922;

    public static int success_green = 2131034925;

    public static int teal_200 = 2131034934;

    public static int teal_700 = 2131034935;

    public static int text_hint = 2131034937;

    public static int warning_orange = 2131034946;

    public static int white = 2131034947;

    public static int backdrop_overlay = 2131034141;

    public static int black = 2131034146;

    public static int button_border_focused_bg = 2131034153;

    public static int button_border_pressed_bg = 2131034154;

    public static int button_border_pressed_stroke = 2131034155;

    public static int button_border_stroke = 2131034156;

    /**
     * DrawableRes also has a field named dialog_background with a different value (2131165349), so
     * only the class name decides whether a reference gets the color id or the drawable id;
     * ic_launcher_background and sensor_box_background repeat across the two classes the same way.
     */
    public static int dialog_background = 2131034218;

    public static int divider = 2131034223;

    public static int ha_logo_tint = 2131034229;

    public static int ic_banner_background = 2131034232;

    public static int ic_launcher_background = 2131034233;

    public static int icon_tint = 2131034234;

    public static int input_background = 2131034235;

    public static int input_border = 2131034236;

    public static int input_border_focused = 2131034237;

    public static int link_color = 2131034238;

    public static int sensor_box_background = 2131034910;

    public static int setup_background = 2131034911;

    public static int setup_card_divider = 2131034912;

    public static int setup_dot = 2131034914;

    public static int setup_input_hint = 2131034915;

    public static int setup_input_text = 2131034916;

    public static int setup_title = 2131034919;

    public static int sidebar_background = 2131034920;

    public static int sidebar_divider = 2131034921;

    public static int sidebar_header_background = 2131034923;

    public static int slider_track_background = 2131034924;

    public static int switch_thumb_color = 2131034926;

    public static int switch_track_color = 2131034933;

    public static int text_disabled = 2131034936;

    public static int text_primary = 2131034938;

    public static int text_secondary = 2131034939;

    public static int trial_expired_background = 2131034942;

    public static int trial_expired_text = 2131034943;

}
