package com.qualario.Dashie.halite.sidebar.dialogs

import android.app.AlertDialog
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.annotation.RequiresApi

/**
 * Helper utilities for dialog operations.
 */
object DialogHelper {
    
    /**
     * Apply immersive mode to a dialog's window.
     * Keeps status/navigation bars hidden when dialog is shown (for Halite).
     */
    @Suppress("DEPRECATION")
    fun applyImmersiveModeToDialog(dialog: AlertDialog) {
        dialog.window?.let { window ->
            if (Build.VERSION.SDK_INT >= 30) {
                // API 30+: Make window edge-to-edge and hide bars
                window.setDecorFitsSystemWindows(false)
                
                // Bar hiding and swipe behaviour are skipped when the controller is null, though
                // the insets listener below is still installed.
                window.insetsController?.let { controller ->
                    hideSystemBars(window)
                    controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
                
                // Re-hide bars if they appear
                window.decorView.setOnApplyWindowInsetsListener { v, insets ->
                    if (insets.isVisible(WindowInsets.Type.navigationBars())) {
                        v.postDelayed(WindowRunnable(window, 1), 100)
                    }
                    // Passing the insets on to the view keeps its default insets handling.
                    v.onApplyWindowInsets(insets)
                }
            } else {
                // Before API 30: Use legacy immersive flags
                window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                )
                // Re-hide bars when they appear
                window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                    if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        // A cleared FULLSCREEN bit means the bars came back; the same flags are
                        // applied again after 100 ms.
                        window.decorView.postDelayed(WindowRunnable(window, 0), 100)
                    }
                }
            }
        }
    }
    
    /**
     * Hide system bars using the API 30+ WindowInsetsController API.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.R)
    fun hideSystemBars(window: Window) {
        window.insetsController?.hide(
            WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
        )
    }
    
    /**
     * Set legacy immersive flags for devices before API 30.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setLegacyImmersiveFlags(window: Window) {
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN
        )
    }
}
