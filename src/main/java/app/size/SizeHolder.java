/*
 * Mutable pair of a Size and a count, with a shared EMPTY instance that holds null and zero.
 */
package app.size;

import android.util.Size;

public final class SizeHolder {
    public Size size;

    public int count;

    public static final SizeHolder EMPTY;

    static {
        SizeHolder h = new SizeHolder();
        h.size = null;
        h.count = 0;
        EMPTY = h;
    }
}
