package app.ui.compat;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.Set;

import drag.DragCallback;
import layout.LayoutBehavior;
import math.MathUtil;

/**
 * The kind selects the owner. Kind 0 means a BottomSheetBehavior and any other kind means a
 * SideSheetBehavior. This choice is used in every callback.
 */
public final class SheetDragCallback extends DragCallback
{

    @Override
    public final boolean tryCaptureView(View child, int pointerId)
    {
        final int kind = this.kind;
        final Object owner = this.owner;

        switch (kind)
        {
            case 0:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) owner;
                int state = bottomSheetBehavior.L;
                // A capture is refused while already dragging (state 1) or while the a0 flag is
                // set.
                if (state != 1 && !bottomSheetBehavior.a0)
                {
                    // In state 3, if the same pointer's nested scroll child can still scroll up,
                    // that scroll gets the gesture instead of the sheet.
                    if (state == 3 && bottomSheetBehavior.Y == pointerId)
                    {
                        Reference scrollingChildReference = bottomSheetBehavior.V_3;
                        View scrollingChild = scrollingChildReference != null ? (View) scrollingChildReference.get() : null;

                        if (scrollingChild != null && scrollingChild.canScrollVertically(-1))
                        {
                            return false;
                        }
                    }

                    System.currentTimeMillis();
                    Reference viewReference = bottomSheetBehavior.U;
                    // Only the view held by the behaviour's reference can be captured. A cleared
                    // reference refuses every capture.
                    return viewReference != null && viewReference.get() == child;
                }

                return false;

            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) owner;
                // The side sheet captures only its own view, and never while already dragging.
                if (sideSheetBehavior.h == 1 || sideSheetBehavior.p_3 == null || sideSheetBehavior.p_3.get() != child)
                {
                    return false;
                }

                return true;
        }
    }

    @Override
    public final void onDragStateChanged(int state)
    {
        switch (kind)
        {
            case 0:
                // Drag state 1 means dragging. The behaviour is switched to state 1 only when its
                // flag allows it.
                if (state == 1)
                {
                    BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) owner;
                    if (bottomSheetBehavior.K)
                    {
                        bottomSheetBehavior.C(1);
                    }
                }

                break;

            default:
                if (state == 1)
                {
                    SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) owner;
                    if (sideSheetBehavior.g)
                    {
                        sideSheetBehavior.r(1);
                    }
                }

                break;
        }
    }

    @Override
    public final void onPositionChanged(View changedView, int left, int top)
    {
        switch (kind)
        {
            case 0:
                ((BottomSheetBehavior) owner).u(top);
                break;

            default:
                View view = null;

                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) owner;
                Reference sheetReference = sideSheetBehavior.q;
                if (sheetReference != null)
                {
                    view = (View)sheetReference.get();
                }

                if (view != null)
                {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                    if (marginLayoutParams != null)
                    {
                        // Keeps the sheet's margins in step with the dragged child's left and
                        // right edges.
                        sideSheetBehavior.a.R(marginLayoutParams, changedView.getLeft(), changedView.getRight());
                        view.setLayoutParams(marginLayoutParams);
                    }
                }

                Set set = sideSheetBehavior.u;

                if (!set.isEmpty())
                {
                    sideSheetBehavior.a.d(left);
                    Iterator iterator = set.iterator();

                    // Any registered callback makes this throw, so the set must stay empty here.
                    if (iterator.hasNext())
                    {
                        iterator.next();

                        throw new ClassCastException();
                    }
                }

                break;
        }
    }

    @Override
    public int getVerticalDragRange()
    {
        switch (kind)
        {
            case 0:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) owner;
                int i = BottomSheetBehavior.e0;
                return bottomSheetBehavior.I ? bottomSheetBehavior.T : bottomSheetBehavior.G;

            default:
                return super.getVerticalDragRange();
        }
    }

    @Override
    public int getHorizontalDragRange(View child)
    {
        switch (kind)
        {
            case 1:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) owner;
                return sideSheetBehavior.l + sideSheetBehavior.o;

            default:
                return super.getHorizontalDragRange(child);
        }
    }

    @Override
    public final int clampVertical(View child, int newTop)
    {
        switch (kind)
        {
            case 0:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) owner;
                int minTop = bottomSheetBehavior.x();
                int maxTop = getVerticalDragRange();

                // Keeps the top between x() and the vertical drag range.
                return MathUtil.clamp(newTop, minTop, maxTop);

            default:
                // A side sheet never moves vertically.
                return child.getTop();
        }
    }

    @Override
    public final int clampHorizontal(View child, int newLeft)
    {
        switch (kind)
        {
            case 0:
                // A bottom sheet never moves horizontally.
                return child.getLeft();

            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) owner;

                // Horizontal movement is kept between the bounds reported by the behaviour's
                // helper.
                return MathUtil.clamp(newLeft, sideSheetBehavior.a.r(), sideSheetBehavior.a.q());
        }
    }

    @Override
    public final void onViewReleased(View view, float xvel, float yvel)
    {
        switch (kind)
        {
            case 0:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) owner;
                // State 6 is the default and is used unless a branch below picks another state.
                int targetState = 6;

                // A negative y velocity means an upward fling, which expands the sheet (state 3),
                // or reaches half state when it has not passed E.
                if (yvel < 0.0F)
                {
                    if (!bottomSheetBehavior.b)
                    {
                        int top = view.getTop();

                        System.currentTimeMillis();

                        if (top <= bottomSheetBehavior.E)
                        {
                            targetState = 3;
                        }
                    } else
                    {
                        targetState = 3;
                    }
                } else if (bottomSheetBehavior.I && bottomSheetBehavior.D(view, yvel))
                {
                    if (Math.abs(xvel) < Math.abs(yvel) && yvel > bottomSheetBehavior.d)
                    {
                        targetState = 5;
                    } else
                    {
                        int top = view.getTop();
                        int hiddenOffset = bottomSheetBehavior.T;

                        if (top <= (bottomSheetBehavior.x() + hiddenOffset) / 2)
                        {
                            if (bottomSheetBehavior.b || Math.abs(view.getTop() - bottomSheetBehavior.x()) < Math.abs(view.getTop() - bottomSheetBehavior.E))
                            {
                                targetState = 3;
                            }
                        } else
                        {
                            targetState = 5;
                        }
                    }
                } else if (yvel != 0.0F && !(Math.abs(xvel) > Math.abs(yvel)))
                {
                    if (bottomSheetBehavior.b)
                    {
                        targetState = 4;
                    } else
                    {
                        int top = view.getTop();

                        if (!(Math.abs(top - bottomSheetBehavior.E) < Math.abs(top - bottomSheetBehavior.G)))
                        {
                            targetState = 4;
                        }
                    }
                } else
                {
                    int top = view.getTop();
                    if (bottomSheetBehavior.b)
                    {
                        if (Math.abs(top - bottomSheetBehavior.D) < Math.abs(top - bottomSheetBehavior.G))
                        {
                            targetState = 3;
                        } else
                        {
                            targetState = 4;
                        }
                    } else
                    {
                        int halfExpandedOffset = bottomSheetBehavior.E;
                        if (top < halfExpandedOffset)
                        {
                            if (top < Math.abs(top - bottomSheetBehavior.G))
                            {
                                targetState = 3;
                            }
                        } else if (!(Math.abs(top - halfExpandedOffset) < Math.abs(top - bottomSheetBehavior.G)))
                        {
                            targetState = 4;
                        }
                    }
                }

                // The final flag asks for an animated settle.
                bottomSheetBehavior.E(view, targetState, true);

                break;

            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) owner;

                // The helper decides from velocity first. Any other case settles by the nearer
                // edge, or falls back to state 5 for a horizontal fling.
                if (sideSheetBehavior.a.y(xvel))
                {
                    targetState = 3;
                } else if (sideSheetBehavior.a.P(view, xvel))
                {
                    if (!sideSheetBehavior.a.C(xvel, yvel) && !sideSheetBehavior.a.B(view))
                    {
                        targetState = 3;
                    } else
                    {
                        targetState = 5;
                    }
                } else if (xvel == 0.0F || !(Math.abs(xvel) > Math.abs(yvel)))
                {
                    int left = view.getLeft();
                    if (Math.abs(left - sideSheetBehavior.a.n()) < Math.abs(left - sideSheetBehavior.a.o()))
                    {
                        targetState = 3;
                    } else
                    {
                        targetState = 5;
                    }
                } else
                {
                    targetState = 5;
                }

                sideSheetBehavior.t(view, targetState, true);

                break;
        }
    }

    public final int kind;
    public final LayoutBehavior owner;

    public SheetDragCallback(LayoutBehavior owner, int kind)
    {
        super();

        this.kind = kind;
        this.owner = owner;
    }
}
