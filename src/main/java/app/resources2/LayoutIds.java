/*
 * Gives each named layout an int identifier as a public static field that other code reads by
 * name. The abstract class has no methods and acts only as a namespace. The fields are not final,
 * so they are not constant expressions: switch case labels cannot use them, and an assignment
 * anywhere changes the value every reader sees.
 */
package app.resources2;

public abstract class LayoutIds {
    public static int activity_ha_url_setup = 2131427356;
    public static int activity_main = 2131427357;
    public static int activity_url_builder = 2131427358;
    public static int activity_wifi_setup = 2131427359;
    public static int activity_wifi_setup_simple = 2131427360;
    public static int dialog_auto_brightness_settings = 2131427377;
    public static int dialog_camera_permission = 2131427378;
    public static int dialog_camera_streaming = 2131427379;
    public static int dialog_confirm = 2131427380;
    public static int dialog_debug_info = 2131427381;
    public static int dialog_input = 2131427382;
    public static int dialog_license_activation = 2131427383;
    public static int dialog_lock_settings = 2131427384;
    public static int dialog_motion_wake_picker = 2131427385;
    public static int dialog_performance = 2131427386;
    public static int dialog_picker = 2131427387;
    public static int dialog_picker_item = 2131427388;
    public static int dialog_pin_entry = 2131427389;
    public static int dialog_purchase_voice = 2131427390;
    public static int dialog_recovery_email = 2131427391;
    public static int dialog_response_handling = 2131427392;
    public static int dialog_screensaver_picker = 2131427393;
    public static int dialog_simple_message = 2131427394;
    public static int dialog_swipe_gesture = 2131427395;
    public static int dialog_voice_activation = 2131427396;
    public static int dialog_wifi_password = 2131427397;
    public static int item_wifi_network = 2131427400;
    public static int sidebar_content = 2131427461;
    /**
     * This layout value, 2131427462, is not ViewIds.sidebarOverlay, which is 2131231299. Every
     * layout value lies above the highest view value, so the two can never be equal.
     */
    public static int sidebar_overlay = 2131427462;
    public static int voice_indicator_overlay = 2131427465;
}
