package app.resources2;

/**
 * Drawable resource ids. Each value must match the compiled resources of the same build. Change
 * them only together with those resources, never by hand.
 */
public abstract class DrawableRes
{
    public static int banner = 2131165306;

    public static int brightness_bar_background = 2131165307;

    public static int button_border = 2131165316;

    public static int button_orange = 2131165317;

    public static int button_primary = 2131165318;

    public static int card_rounded_white = 2131165319;

    public static int close_button_background = 2131165320;

    public static int dashie_full_logo = 2131165342;

    public static int dashie_lite_logo = 2131165343;

    public static int dialog_background = 2131165349;

    public static int edit_text_background = 2131165350;

    public static int floating_button_background = 2131165352;

    public static int ic_add = 2131165355;

    public static int ic_brightness = 2131165357;

    public static int ic_check = 2131165364;

    public static int ic_chevron_down = 2131165365;

    public static int ic_close = 2131165368;

    public static int ic_close_white = 2131165369;

    public static int ic_dashie_logo_white = 2131165370;

    public static int ic_error = 2131165371;

    public static int ic_folder = 2131165372;

    /**
     * Distinct from ColorRes.ic_launcher_background, even though the names are the same.
     */
    public static int ic_launcher_background = 2131165374;

    public static int ic_launcher_foreground = 2131165375;

    public static int ic_light_dark_mode = 2131165376;

    public static int ic_lock = 2131165377;

    public static int ic_lock_open = 2131165378;

    public static int ic_mic_listening = 2131165382;

    public static int ic_mic_off = 2131165383;

    public static int ic_mic_on = 2131165384;

    public static int ic_remove = 2131165389;

    public static int ic_settings = 2131165391;

    public static int ic_speaker = 2131165392;

    public static int ic_swipe_right = 2131165393;

    public static int ic_volume_off = 2131165394;

    public static int ic_volume_up = 2131165395;

    /**
     * The signal icons are numbered 0 to 4, and their ids run consecutively from 2131165396 to
     * 2131165400. Nothing here guarantees that order, so look them up by name rather than by
     * adding an offset.
     */
    public static int ic_wifi_signal_0 = 2131165396;

    public static int ic_wifi_signal_1 = 2131165397;

    public static int ic_wifi_signal_2 = 2131165398;

    public static int ic_wifi_signal_3 = 2131165399;

    public static int ic_wifi_signal_4 = 2131165400;

    public static int icon_homeassistant = 2131165402;

    public static int icon_homeassistant_blue = 2131165403;

    public static int icon_homeassistant_blue_generic = 2131165404;

    public static int icon_homeassistant_themed = 2131165405;

    public static int icon_homeassistant_themed_generic = 2131165406;

    public static int icon_homeassistant_white = 2131165407;

    public static int icon_homeassistant_white_generic = 2131165408;

    public static int link_focusable = 2131165409;

    public static int listening_line_gradient = 2131165410;

    public static int pin_digit_box = 2131165483;

    public static int result_card_background = 2131165484;

    public static int sensor_box_background = 2131165485;

    public static int settings_card_background = 2131165486;

    public static int splash_background = 2131165487;

    public static int splash_icon = 2131165488;

    /**
     * A separate icon variant alongside splash_icon; each has its own id and must be chosen
     * explicitly.
     */
    public static int splash_icon_android12 = 2131165489;

    public static int splash_icon_small = 2131165490;

    public static int splash_logo = 2131165491;

    public static int splash_logo_orange = 2131165492;

    public static int splash_logo_small = 2131165493;

    public static int thinking_dot = 2131165496;

    public static int toast_background = 2131165497;

    public static int voice_indicator_background = 2131165500;

}
