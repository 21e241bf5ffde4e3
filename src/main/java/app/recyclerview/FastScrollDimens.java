/*
 * Holds dimension resource ids for fast-scroll thumb thickness, margin and minimum range, and for
 * the item touch helper's drag-scroll and swipe-escape limits, as static ints.
 */
package app.recyclerview;

public abstract class FastScrollDimens {

    public static int fastscroll_default_thickness = 2131099792;
    public static int fastscroll_margin = 2131099793;
    public static int fastscroll_minimum_range = 2131099794;
    public static int item_touch_helper_max_drag_scroll_per_frame = 2131099802;
    public static int item_touch_helper_swipe_escape_max_velocity = 2131099803;
    public static int item_touch_helper_swipe_escape_velocity = 2131099804;
}
