package com.google.android.material.bottomsheet;

import shape.SheetShapeDrawable;

/**
 * Stands in for Material's BottomSheetBehavior, with its shape drawable.
 */
public class BottomSheetBehavior {
    /**
     * Public and mutable; null until assigned.
     */
    public SheetShapeDrawable materialShapeDrawable;
}
