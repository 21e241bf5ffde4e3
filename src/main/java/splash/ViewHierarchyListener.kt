/*
 * Watches a view group's children for the splash screen view; when it appears, the listener
 * computes root-view system insets and then clears the decor view's hierarchy listener.
 */
package splash

import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.window.SplashScreenView
import com.qualario.Dashie.MainActivity
import app.ui.theme.ActivityThemeController

/**
 * Mode 1 wraps the activity; the theme controller is never stored.
 */
class ViewHierarchyListener private constructor(
    private val mode: Int,
    private val target: KeyEvent.Callback
) : ViewGroup.OnHierarchyChangeListener {

    /**
     * This is the only public way to build one, so target is always the activity that the later
     * cast expects.
     */
    constructor(themeController: ActivityThemeController, activity: MainActivity) : this(1, activity)

    override fun onChildViewRemoved(parent: View?, child: View?) {
    }

    override fun onChildViewAdded(parent: View?, child: View?) {
        // Every mode goes to the single else branch.
        when (mode) {
            else -> {
                // Once the splash screen view is attached, compute its insets and stop listening.
                if (child is SplashScreenView) {
                    val insets: WindowInsets = WindowInsets.Builder().build()
                    // computeSystemWindowInsets writes the insets the root view consumes into this
                    // rectangle, which starts at the full int range.
                    val bounds = Rect(
                        Int.MIN_VALUE, Int.MIN_VALUE,
                        Int.MAX_VALUE, Int.MAX_VALUE
                    )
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
