package logging

import android.util.Log

/** Small stand-in for CameraX's Logger, named by CameraCaptureManager. */
object Logger {
    /**
     * Warning level, always with the throwable's stack trace attached.
     */
    @JvmStatic fun warn(tag: String, message: String, t: Throwable) { Log.w(tag, message, t) }
}
