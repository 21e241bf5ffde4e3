package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Stands in for androidx AccessibilityNodeInfoCompat.AccessibilityActionCompat.
 */
public final class NodeAction {
    /**
     * One shared instance wrapping the framework's constant click action.
     */
    public static final NodeAction CLICK = new NodeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);

    public final AccessibilityNodeInfo.AccessibilityAction action;

    public NodeAction(AccessibilityNodeInfo.AccessibilityAction action) {
        this.action = action;
    }
}
