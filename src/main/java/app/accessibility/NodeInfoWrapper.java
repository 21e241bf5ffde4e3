package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Stands in for androidx AccessibilityNodeInfoCompat: the wrapped node and addAction.
 */
public final class NodeInfoWrapper {
    public final AccessibilityNodeInfo nodeInfo;

    public NodeInfoWrapper(AccessibilityNodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    /**
     * Adds straight to the wrapped node; nothing is kept in this wrapper.
     */
    public void addAction(NodeAction action) {
        nodeInfo.addAction(action.action);
    }
}
