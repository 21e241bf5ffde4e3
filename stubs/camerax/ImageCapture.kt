package androidx.camera.core

import android.graphics.Bitmap
import androidx.camera.core.impl.ImageCaptureConfig
import androidx.camera.core.impl.MutableOptionsBundle
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executor
import standin.CameraFrameSource

/** Stand-in for CameraX's CameraSelector (androidx.camera is not served): its lens filters. */
class CameraSelector {
    @JvmField var filters: Set<*>? = null
}

/**
 * Stand-in for CameraX's ImageCapture (androidx.camera is not served): a still is the camera
 * stand-in's next frame, JPEG-encoded at CameraX's quality for the capture mode (95 for minimize
 * latency, 100 otherwise).
 */
class ImageCapture(private val captureMode: Int) {
    @Volatile var camera: CameraFrameSource? = null

    /**
     * Callbacks get JPEG bytes and a plain Exception; CameraX's get an ImageProxy and an
     * ImageCaptureException.
     */
    abstract class OnImageCapturedCallback {
        open fun onCaptureSuccess(jpeg: ByteArray) {}
        open fun onError(exception: Exception) {}
    }

    /** Stand-in for CameraX's ImageCapture.Builder. */
    class Builder(val kind: Int) {
        @JvmField val mutableConfig = MutableOptionsBundle()

        fun build(): ImageCapture = ImageCapture(mutableConfig.values[ImageCaptureConfig.OPTION_IMAGE_CAPTURE_MODE] as? Int ?: 0)
    }

    fun takePicture(executor: Executor, callback: OnImageCapturedCallback) {
        executor.execute {
            val frame = camera?.nextFrame()
            if (frame == null) {
                callback.onError(IllegalStateException("Not bound to a valid Camera"))
            } else {
                val out = ByteArrayOutputStream()
                frame.toBitmap().compress(Bitmap.CompressFormat.JPEG, if (captureMode == 1) 95 else 100, out)
                callback.onCaptureSuccess(out.toByteArray())
            }
        }
    }
}
