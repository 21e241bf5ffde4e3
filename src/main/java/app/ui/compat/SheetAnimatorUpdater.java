package app.ui.compat;

import fade.FadeTarget;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import shape.SheetShapeDrawable;
import shape.SheetShapeState;

/**
 * The kind selects the behaviour. Kind 0 is a bottom sheet, kind 1 is a fade holder, and any other
 * kind is a text input layout. The target must match the kind.
 */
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
                SheetShapeDrawable materialShapeDrawable = bottomSheetBehavior.materialShapeDrawable;

                if (materialShapeDrawable != null)
                {
                    SheetShapeState shapeAppearanceModelBuilder = materialShapeDrawable.state;

                    // Skips the invalidate when the fraction has not changed, which saves
                    // redundant redraws on every frame.
                    if (shapeAppearanceModelBuilder.interpolation != animatedFraction)
                    {
                        shapeAppearanceModelBuilder.interpolation = animatedFraction;
                        // Marks the shape dirty so it is rebuilt at the next draw.
                        materialShapeDrawable.dirty = true;
                        materialShapeDrawable.invalidateSelf();
                    }
                }

                break;

            case 1:
                // Maps a fraction from 0 to 1 onto an alpha from 0 to 255. For example, 0.5 gives
                // 127.
                int alpha = (int) ((Float)animation.getAnimatedValue() * 255);
                FadeTarget holder = (FadeTarget) target;
                holder.firstLayer.setAlpha(alpha);
                holder.secondLayer.setAlpha(alpha);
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
