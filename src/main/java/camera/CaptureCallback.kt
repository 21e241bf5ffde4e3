package camera

import android.util.Log
import app.norrivex.CameraCaptureManager
import androidx.camera.core.ImageCapture

/** The still capture's result for the API's getCamshot (kind 10): the JPEG, or null on error, to [callback]. */
class CaptureCallback(
    val manager: CameraCaptureManager,
    val kind: Int,
    val callback: (ByteArray?) -> Any?
) : ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(jpeg: ByteArray) {
        Log.d("CameraCaptureManager", "Photo captured: ${jpeg.size} bytes")
        // The whole JPEG arrives in memory at once.
        callback(jpeg)
    }

    override fun onError(exception: Exception) {
        Log.e("CameraCaptureManager", "Photo capture failed: ${exception.message}", exception)
        // null tells the caller the capture failed; the exception itself is not passed on.
        callback(null)
    }
}
