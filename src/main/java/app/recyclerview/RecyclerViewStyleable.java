/*
 * Pairs a styleable attribute array with the index of each attribute inside it, for reading a
 * RecyclerView's obtained attribute values. Each RecyclerView_* constant must equal its
 * attribute's position in the RecyclerView array; reordering one without the other reads the wrong
 * value.
 */
package app.recyclerview;

public abstract class RecyclerViewStyleable {

    public static int RecyclerView_android_clipToPadding = 1;

    public static int RecyclerView_android_descendantFocusability = 2;

    public static int RecyclerView_android_orientation = 0;

    public static int RecyclerView_fastScrollEnabled = 3;

    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;

    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;

    public static int RecyclerView_layoutManager = 8;

    public static int RecyclerView_reverseLayout = 9;

    public static int RecyclerView_spanCount = 10;

    public static int RecyclerView_stackFromEnd = 11;

    /**
     * The three platform attributes come first at indices 0 to 2, then the app attributes start at
     * index 3, for example fastScrollEnabled at 3 and stackFromEnd at 11, twelve entries in all.
     */
    public static int[] RecyclerView = {
            android.R.attr.orientation
            ,android.R.attr.clipToPadding
            ,android.R.attr.descendantFocusability
            ,FastScrollAttrs.fastScrollEnabled
            ,FastScrollAttrs.fastScrollHorizontalThumbDrawable
            ,FastScrollAttrs.fastScrollHorizontalTrackDrawable
            ,FastScrollAttrs.fastScrollVerticalThumbDrawable
            ,FastScrollAttrs.fastScrollVerticalTrackDrawable
            ,FastScrollAttrs.layoutManager
            ,FastScrollAttrs.reverseLayout
            ,FastScrollAttrs.spanCount
            ,FastScrollAttrs.stackFromEnd
    };
}
