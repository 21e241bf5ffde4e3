package com.google.android.material.chip;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.chip.ChipDrawable;

/**
 * Stands in for Material's Chip, with the R8-renamed members the library copies in app.chip use:
 * J the chip drawable, M the close-icon click listener, N the checked-change listener, c() whether
 * it has a close icon, a() the close icon's touch bounds, f0 the empty bounds.
 */
public abstract class Chip extends CheckBox {
    public static int e0;
    public static final Rect f0 = new Rect();

    public ChipDrawable J;
    public View.OnClickListener M;
    public CompoundButton.OnCheckedChangeListener N;
    public final Rect closeIconTouchBounds = new Rect();

    public Chip(Context context) {
        super(context);
    }

    public abstract boolean c();

    public abstract CharSequence getCloseIconContentDescription();

    public static Rect a(Chip chip) {
        return chip.closeIconTouchBounds;
    }
}
