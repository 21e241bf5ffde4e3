package quirkstore;

import java.util.ArrayList;
import java.util.List;

/**
 * The quirks that apply to this device.
 */
public final class QuirkCollection {
    public final List quirks;

    public QuirkCollection(List quirks) {
        // The list is copied, so later changes to the passed list do not show here; a null list
        // throws.
        this.quirks = new ArrayList(quirks);
    }
}
