package control

/*
 * Small stand-ins for CameraX camera2 zoom internals named by CameraCaptureManager's ZoomControl
 * constructor (a decompiled library copy; androidx.camera is not served).
 */
interface CameraController {
    fun addCaptureListener(listener: ZoomCaptureListener)
}

interface ZoomBackend {
    fun maxRatio(): Float
    fun minRatio(): Float
}

class ZoomCaptureListener(val owner: Any)

class ZoomStateHolder(val maxZoomRatio: Float, val minZoomRatio: Float) {
    /**
     * Starts at ratio 1 and linear 0, and the setters are private, so only resetZoom changes them
     * here.
     */
    var zoomRatio = 1f
        private set
    var linearZoom = 0f
        private set

    fun resetZoom() {
        zoomRatio = 1f
        linearZoom = 0f
    }
}
