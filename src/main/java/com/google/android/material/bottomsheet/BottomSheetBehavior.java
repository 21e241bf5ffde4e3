package com.google.android.material.bottomsheet;

import shape.SheetShapeDrawable;

/**
 * Stands in for Material's BottomSheetBehavior, with the R8-renamed shape drawable field (i).
 */
public class BottomSheetBehavior {
    public SheetShapeDrawable i;
}
