/*
 * applySplashTheme applies the post-splash theme to the activity's theme, then installs a
 * ViewHierarchyListener on the decor view. The listener is created once per controller, so
 * repeated calls install the same instance.
 */
package app.ui.theme

import android.util.TypedValue
import android.view.ViewGroup
import app.resources2.SplashBridge
import com.qualario.Dashie.MainActivity
import splash.ViewHierarchyListener

class ActivityThemeController(activity: MainActivity) : SplashBridge(activity) {
	private val hierarchyListener = ViewHierarchyListener(this, activity)
	override fun applySplashTheme() {
		val theme = activity.theme
		applyPostSplashTheme(theme, TypedValue())
		val viewGroup = activity.window.decorView as ViewGroup
		viewGroup.setOnHierarchyChangeListener(hierarchyListener)
	}
}
