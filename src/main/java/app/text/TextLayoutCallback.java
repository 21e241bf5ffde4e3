package app.text;

/**
 * Stands in for Material's TextDrawableHelper.TextDrawableDelegate: told when the text layout changes.
 */
public interface TextLayoutCallback {
    /**
     * TextLayoutState holds implementations only weakly, so keep a strong reference elsewhere.
     */
    void onTextLayoutChanged();
}
