/*
 * Resolves splash screen attributes on the activity's theme, switches to a post-splash theme when
 * one is set, and forwards web messages to the activity. applySplashTheme reuses a single
 * TypedValue for every resolveAttribute call, so each lookup overwrites the one before it. The
 * resourceId is acted on only in the post-splash lookup.
 */
package app.resources2

import android.content.res.Resources
import android.util.TypedValue
import app.ui.theme.ThemeAttributes
import com.qualario.Dashie.MainActivity

open class SplashBridge(@JvmField val activity: MainActivity) {
    /**
     * Applies splash screen theme and configuration.
     */
    open fun applySplashTheme() {
        val tv = android.util.TypedValue()
        val theme = activity.theme

        theme.resolveAttribute(
            ThemeAttributes.windowSplashScreenBackground,
            tv,
            true
        )

        // Handle animated splash screen icon if provided
        if (theme.resolveAttribute(
                ThemeAttributes.windowSplashScreenAnimatedIcon,
                tv,
                true
            )
        ) {
            theme.getDrawable(tv.resourceId)
        }

        // Icon size
        theme.resolveAttribute(
            ThemeAttributes.splashScreenIconSize,
            tv,
            true
        )

        // Apply the post-splash theme
        applyPostSplashTheme(theme, tv)
    }

    open fun dispatchMessage(name: String?, data: String) {
        activity.handleWebMessage(name, data)

        // Every message goes to handleWebMessage first. A speechResult message also posts
        // EvalScriptRunnable, with its data and code 4, to the UI thread.
        if (name == "speechResult") {
            activity.runOnUiThread(EvalScriptRunnable(activity, data, 4))
        }
    }

    /**
     * Applies the post-splash theme if configured.
     */
    open fun applyPostSplashTheme(theme: Resources.Theme, tv: android.util.TypedValue) {
        if (theme.resolveAttribute(
                ThemeAttributes.postSplashScreenTheme,
                tv,
                true
            )
        ) {
            val postSplashTheme = tv.resourceId
            // A resourceId of 0 is Android's null resource ID, so setTheme is skipped for it.
            if (postSplashTheme != 0) {
                activity.setTheme(postSplashTheme)
            }
        }
    }
}
