package splash

import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.window.SplashScreenView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.qualario.Dashie.MainActivity
import compat.InsetsCompat
import app.ui.theme2.ActivityThemeController

/**
 * Mode 0 wraps a CoordinatorLayout and mode 1 wraps the activity; the theme controller is never
 * stored.
 */
class ViewHierarchyListener private constructor(
    private val mode: Int,
    private val target: KeyEvent.Callback
) : ViewGroup.OnHierarchyChangeListener {

    constructor(themeController: ActivityThemeController, activity: MainActivity) : this(1, activity)

    constructor(coordinatorLayout: CoordinatorLayout) : this(0, coordinatorLayout)

    override fun onChildViewRemoved(parent: View?, child: View?) {

        when (mode) {
            0 -> {
                val coordinatorLayout = target as CoordinatorLayout
                // The layout updates itself first, then any listener set on it still receives the
                // removal.
                coordinatorLayout.onChildViewsChanged(2)
                val listener = coordinatorLayout.mOnHierarchyChangeListener
                listener?.onChildViewRemoved(parent, child)
            }
        }
    }

    override fun onChildViewAdded(parent: View?, child: View?) {
        when (mode) {
            0 -> {
                val coordinatorLayout = target as CoordinatorLayout

                // Additions are forwarded without the layout update that removals trigger.
                val listener = coordinatorLayout.mOnHierarchyChangeListener
                listener?.onChildViewAdded(parent, child)
            }

            else -> {
                // Once the splash screen view is attached, compute its insets and stop listening.
                if (child is SplashScreenView) {
                    // Empty insets are the baseline for the comparison below.
                    val insets: WindowInsets = InsetsCompat.newWindowInsetsBuilder().build()
                    // The bounds span the whole Int range, so nothing is clipped.
                    val bounds = Rect(
                        Int.MIN_VALUE, Int.MIN_VALUE,
                        Int.MAX_VALUE, Int.MAX_VALUE
                    )
                    // Insets are computed from the splash view's root rather than from the splash
                    // view itself.
                    val rootView = child.rootView


                    if (insets == rootView.computeSystemWindowInsets(insets, bounds)) {
                        bounds.isEmpty()
                    }

                    ((target as MainActivity).window.decorView as ViewGroup).setOnHierarchyChangeListener(null)
                }
            }
        }
    }

    private fun ignoreChild(view1: View?, view2: View?) {

    }
}
