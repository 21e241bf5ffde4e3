/*
 * One listener class serves three animations, and kind chooses which. Kind 0 drives a bottom sheet
 * shape's interpolation, kind 1 fades both layers of a FadeTarget, and any other kind sets a
 * TextInputLayout's hint expansion fraction. target is cast to the type that kind expects without
 * a check, so a mismatch throws ClassCastException, and every branch reads the animated value as a
 * Float.
 */
package app.ui.compat;

import fade.FadeTarget;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import shape.SheetShapeDrawable;
import shape.SheetShapeState;

public final class SheetAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener
{
    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        switch (kind)
        {
            case 0:
                float animatedFraction = (Float) animation.getAnimatedValue();
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) target;
                SheetShapeDrawable shapeDrawable = bottomSheetBehavior.materialShapeDrawable;

                // A sheet that has no shape drawable is simply skipped.
                if (shapeDrawable != null)
                {
                    SheetShapeState shapeState = shapeDrawable.state;

                    // Only a changed fraction marks the drawable dirty and invalidates it, which
                    // avoids redraws when the same value repeats.
                    if (shapeState.interpolation != animatedFraction)
                    {
                        shapeState.interpolation = animatedFraction;
                        shapeDrawable.dirty = true;
                        shapeDrawable.invalidateSelf();
                    }
                }

                break;

            case 1:
                // Scales the fraction to an alpha from 0 to 255 by truncation, so 0.5f becomes
                // 127.5 and then 127.
                int alpha = (int) ((Float)animation.getAnimatedValue() * 255);
                FadeTarget holder = (FadeTarget) target;
                holder.firstLayer.setAlpha(alpha);
                holder.secondLayer.setAlpha(alpha);
                // Both layers get the same alpha, and the host view is invalidated so that it
                // redraws them.
                holder.hostView.invalidate();
                break;

            default:
                ((TextInputLayout) target).collapsingTextHelper.setExpansionFraction((Float) animation.getAnimatedValue());
                break;
        }
    }

    public final int kind;
    public final Object target;

    public SheetAnimatorUpdater(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }
}
