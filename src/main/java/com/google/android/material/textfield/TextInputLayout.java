package com.google.android.material.textfield;

/**
 * Stands in for Material's TextInputLayout, with the R8-renamed collapsing text helper (Z0) whose
 * k sets the expansion fraction.
 */
public class TextInputLayout {
    public CollapsingTextHelper Z0;

    public interface CollapsingTextHelper {
        void k(float fraction);
    }
}
