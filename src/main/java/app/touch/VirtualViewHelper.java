package app.touch;

import android.view.View;

import java.util.ArrayList;

import app.accessibility.NodeInfoWrapper;

/**
 * Stands in for androidx ExploreByTouchHelper: the host view and the two callbacks a subclass fills in.
 */
public abstract class VirtualViewHelper {
    public final View host;

    public VirtualViewHelper(View host) {
        this.host = host;
    }

    /**
     * Subclasses add the ids of their virtual views to this raw list.
     */
    public abstract void collectVirtualViewIds(ArrayList virtualViewIds);

    /**
     * Called per collected id; fills info for that one view.
     */
    public abstract void populateVirtualViewNode(int virtualViewId, NodeInfoWrapper info);
}
