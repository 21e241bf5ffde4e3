/*
 * Holds attribute resource ids for RecyclerView and fast-scroll settings as mutable static ints.
 * RecyclerViewStyleable copies these values into its styleable array when that class initializes,
 * so reassigning one afterwards leaves the array unchanged.
 */
package app.recyclerview;

/**
 * Attribute resource ids. All but recyclerViewStyle are also entries of
 * RecyclerViewStyleable.RecyclerView.
 */
public abstract class FastScrollAttrs {

    public static int fastScrollEnabled = 2130903485;
    public static int fastScrollHorizontalThumbDrawable = 2130903486;
    public static int fastScrollHorizontalTrackDrawable = 2130903487;
    public static int fastScrollVerticalThumbDrawable = 2130903488;
    public static int fastScrollVerticalTrackDrawable = 2130903489;
    public static int layoutManager = 2130903637;
    public static int recyclerViewStyle = 2130903910;
    public static int reverseLayout = 2130903916;
    public static int spanCount = 2130903971;
    public static int stackFromEnd = 2130903978;
}
