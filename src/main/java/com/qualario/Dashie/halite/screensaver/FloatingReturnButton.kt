package com.qualario.Dashie.halite.screensaver

import android.content.Context
import android.graphics.PixelFormat
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import app.resources2.DrawableRes

/**
 * A small floating button over an external app (the "app" screensaver): a tap brings the
 * dashboard back; it can be dragged out of the way.
 */
class FloatingReturnButton(private val context: Context, private val onReturn: () -> Unit) {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var button: View? = null

    fun show() {
        // A second call while the button is shown returns here, so there is never more than one
        // overlay.
        if (button != null) return
        val view = Button(context).apply {
            text = "Dashie"
            setBackgroundResource(DrawableRes.floating_button_background)
            setOnTouchListener(FloatingReturnTouchListener())
            setOnClickListener(ScreensaverButtonClickListener(0, this@FloatingReturnButton))
        }
        // TYPE_APPLICATION_OVERLAY draws over other apps and needs the draw-over-apps permission;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.TOP or Gravity.START; x = 24; y = 24 }
        try {
            windowManager.addView(view, params)
            // Set only after addView succeeds, so a failed add leaves isShown false and a later
            // show() tries again.
            button = view
        } catch (e: Exception) {
            Log.e(TAG, "Cannot show the return button (overlay permission?): ${e.message}")
        }
    }

    fun hide() {
        // On a hidden button this does nothing, so hide() can be called twice.
        button?.let { windowManager.removeView(it) }
        button = null
    }

    val isShown: Boolean get() = button != null

    companion object {
        private const val TAG = "FloatingReturnButton"

        /** Drags the button; the click itself is left to the click listener. */
        @JvmStatic
        fun onReturnTouch(view: View, event: MotionEvent): Boolean {
            if (event.actionMasked == MotionEvent.ACTION_MOVE) {
                val params = view.layoutParams as WindowManager.LayoutParams
                // Centres the button under the finger: rawX 500 with a 200 px wide button gives x
                // = 400.
                params.x = (event.rawX - view.width / 2).toInt()
                params.y = (event.rawY - view.height / 2).toInt()
                (view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).updateViewLayout(view, params)
            }
            // Returning false leaves the event to the button's own handling, so a tap still
            // reaches the click listener.
            return false
        }

        @JvmStatic
        fun onReturnClick(button: FloatingReturnButton, view: View) {
            // The overlay is removed before onReturn runs.
            button.hide()
            button.onReturn()
        }
    }
}
