package app.ui.search;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import resources.DimenIds;

import widgets.LayoutUtils;

public final class SearchViewLayoutListener implements View.OnLayoutChangeListener
{
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        final int kind = this.kind;
        final Object owner = this.owner;

        switch (kind)
        {
            case 0:
                // Kind 0 is not supported by this listener and fails on purpose.
                throw null;
            default:
                SearchView searchView = (SearchView) owner;
                AutoCompleteTextView autoCompleteTextView = searchView.U;
                View anchorView = searchView.f0;

                // A width of one pixel or less means the anchor has not been laid out yet, so the
                // drop-down is left unchanged until a real layout pass.
                if (anchorView.getWidth() > 1)
                {
                    Resources res = searchView.getContext().getResources();
                    int anchorPadding = searchView.W.getPaddingLeft();
                    Rect dropDownPadding = new Rect();
                    boolean isLayoutRtl = LayoutUtils.isLayoutRtl(searchView);
                    int iconPadding = 0;

                    if (searchView.u0)
                    {
                        int iconWidth = res.getDimensionPixelSize(DimenIds.abc_dropdownitem_icon_width);
                        // The icon padding adds the icon width and its text margin, so the
                        // drop-down lines up with the text and not with the icon.
                        int iconMargin = res.getDimensionPixelSize(DimenIds.abc_dropdownitem_text_padding_left);
                        iconPadding = iconWidth + iconMargin;
                    }

                    autoCompleteTextView.getDropDownBackground().getPadding(dropDownPadding);
                    int offset;

                    if (isLayoutRtl)
                    {
                        offset = -dropDownPadding.left;
                    } else
                    {
                        // In left-to-right layout the drop-down shifts by the anchor padding minus
                        // the background and icon insets. For example, with padding 16, inset 8
                        // and icon 40, the offset is -32.
                        offset = anchorPadding - (dropDownPadding.left + iconPadding);
                    }

                    autoCompleteTextView.setDropDownHorizontalOffset(offset);
                    // The width is widened by both background insets and the icon padding and
                    // narrowed by the anchor padding, so the visible content matches the anchor.
                    autoCompleteTextView.setDropDownWidth(anchorView.getWidth() + dropDownPadding.left + dropDownPadding.right + iconPadding - anchorPadding);
                }

                break;
        }
    }

    public final int kind;
    public final Object owner;

    public SearchViewLayoutListener(int kind, Object data)
    {
        this.kind = kind;
        this.owner = data;
    }
}
