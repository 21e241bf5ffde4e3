package d;

import android.content.Context;
import android.content.Intent;

import c2.i_2;

/**
 * Base for building a launch Intent from an input and turning a result code and Intent back into
 * an output.
 */
public abstract class a_2 {
    public abstract Intent a(Context context, Object obj);

    /**
     * Returning null means there is no result ready to use without launching.
     */
    public i_2 b(Context context, Object input) {
        return null;
    }

    public abstract Object c(int resultCode, Intent intent);
}
