package com.google.android.material.chip;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.chip.ChipDrawable;

/**
 * Stands in for Material's Chip, with the members the library copies in app.chip use.
 */
public abstract class Chip extends CheckBox {
    public static int e0;
    /**
     * One Rect shared by every caller; changing it changes it for all of them.
     */
    public static final Rect EMPTY_BOUNDS = new Rect();

    public ChipDrawable chipDrawable;
    public View.OnClickListener onCloseIconClickListener;
    public CompoundButton.OnCheckedChangeListener onCheckedChangeListenerInternal;
    public final Rect closeIconTouchBounds = new Rect();

    public Chip(Context context) {
        super(context);
    }

    public abstract boolean hasCloseIcon();

    public abstract CharSequence getCloseIconContentDescription();

    /**
     * Returns the chip's live rect, not a copy; changes to it show in the chip.
     */
    public static Rect getCloseIconTouchBounds(Chip chip) {
        return chip.closeIconTouchBounds;
    }
}
