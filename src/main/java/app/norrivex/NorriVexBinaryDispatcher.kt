/*
 * Implements a two-argument callback in which kind picks one of three actions. It can post a
 * TextTask with the text and integer to the manager's main handler. It can store an RTSP
 * resolution preset chosen from a requested size. It can also scale a volume and run an
 * IndexedTask on the activity's UI thread.
 */
package app.norrivex

import android.util.Log
import app.control.IndexedTask
import com.qualario.Dashie.halite.HalitePreferences
import ui.TextTask

private const val TAG = "NorriVexMgr"

/**
 * Two-argument NorriVex API callback whose behaviour is selected by [kind].
 */
class NorriVexBinaryDispatcher(
    val manager: NorriVexManager,
    val kind: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(
        first: Any?,
        second: Any?
    ): Any? {
        when (kind) {
            0 -> {
                val text = first as String
                val value = second as Int
                manager.mainHandler.post(TextTask(value, manager, text))
            }
            1 -> {
                val width = first as Int
                val height = second as Int
                // Both axes must fit a preset's bounds, so 1280x480 fails the 480P test and gets
                // 720P, while 1920x720 falls through to 1080P.
                val resolution = if (width <= 854 && height <= 480) {
                    HalitePreferences.RTSP_RESOLUTION_480P
                } else if (width <= 1280 && height <= 720) {
                    HalitePreferences.RTSP_RESOLUTION_720P
                } else {
                    HalitePreferences.RTSP_RESOLUTION_1080P
                }
                manager.halitePrefs.rtspResolution = resolution
                Log.i(TAG, "RTSP resolution set to $resolution (requested: ${width}x$height)")
            }
            else -> {
                // Map 0-100 volume onto the 0-10 scale
                val level = ((first as Int) * 10 / 100).coerceIn(0, 10)
                // Integer division truncates, so 55 maps to 5 and 99 to 9, and coerceIn clamps
                // out-of-range input such as 150 to 10.
                val coordinator = manager.deviceControls
                coordinator.activity.runOnUiThread(IndexedTask(coordinator, level, 1))
            }
        }
        return Unit
    }
}
