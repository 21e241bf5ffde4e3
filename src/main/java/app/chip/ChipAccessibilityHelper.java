/*
 * Exposes a chip to accessibility services as up to two virtual views: the chip body and, when
 * usable, its close icon. collectVirtualViewIds decides which ids exist, and
 * populateVirtualViewNode fills each node. The close-icon node gets a description, touch bounds, a
 * click action and the chip's enabled state, while any other id gets empty text and
 * Chip.EMPTY_BOUNDS.
 */
package app.chip;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.android.material.chip.Chip;

import app.accessibility.NodeAction;
import app.accessibility.NodeInfoWrapper;
import app.resources.Strings;
import app.touch.VirtualViewHelper;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    
    public final Chip chip;
    
    /**
     * chip supplies every piece of state read below; host is only handed to VirtualViewHelper.
     */
    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }
    
    // Virtual view 0 is the chip itself, 1 is its close icon.
    @Override
    public final void collectVirtualViewIds(ArrayList virtualViewIds) {
        virtualViewIds.add(Integer.valueOf(0));
        Chip chip = this.chip;
        // The close-icon node is added only when chip.hasCloseIcon() is true, a drawable exists, its close
        // icon is visible and chip.onCloseIconClickListener is set.
        if (chip.hasCloseIcon()) {
            ChipDrawable drawable = chip.chipDrawable;
            if (drawable != null && drawable.closeIconVisible && chip.onCloseIconClickListener != null) {
                virtualViewIds.add(Integer.valueOf(1));
            }
        }
    }
    
    @Override
    public final void populateVirtualViewNode(int virtualViewId, NodeInfoWrapper info) {

        CharSequence chipText;
        Chip chip = this.chip;

        if (virtualViewId == 1) {
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            if (closeIconContentDescription != null) {
                info.nodeInfo.setContentDescription(closeIconContentDescription);
            } else {
                chipText = chip.getText();

                Context context = chip.getContext();
                int id = Strings.mtrl_chip_close_icon_content_description;
                String description;
                // trim() below strips any leading or trailing whitespace the formatted string
                // contains, for example when the argument is the empty string.
                if (TextUtils.isEmpty(chipText)) {
                    description = context.getString(id, "");
                } else {
                    description = context.getString(id, chipText);
                }

                info.nodeInfo.setContentDescription(description.trim());
            }
            Rect closeIconBounds = Chip.getCloseIconTouchBounds(chip);
            info.nodeInfo.setBoundsInParent(closeIconBounds);
            info.addAction(NodeAction.CLICK);
            info.nodeInfo.setEnabled(chip.isEnabled());

        } else {
            // Any id other than 1, including the chip's own id 0, ends up here with an empty
            // description and empty bounds.
            info.nodeInfo.setContentDescription("");
            info.nodeInfo.setBoundsInParent(Chip.EMPTY_BOUNDS);
        }
    }
}
