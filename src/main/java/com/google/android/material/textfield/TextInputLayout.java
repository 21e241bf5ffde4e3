package com.google.android.material.textfield;

/**
 * Stands in for Material's TextInputLayout, with its collapsing text helper.
 */
public class TextInputLayout {
    /**
     * Public, non-final and null until assigned.
     */
    public CollapsingTextHelper collapsingTextHelper;

    public interface CollapsingTextHelper {
        void setExpansionFraction(float fraction);
    }
}
