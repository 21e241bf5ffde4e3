package shared

import app.norrivex.CameraCaptureManager
import camera.CharacteristicsCompat
import android.hardware.camera2.CameraCharacteristics
import connection.ConnectionStatus
import control.ZoomBackend

/** Small stand-in for play-services-base's posted binding report: hands the status to the manager's client. */
class ResultRunnable(val owner: CameraCaptureManager, val status: ConnectionStatus, val kind: Int, val flag: Boolean) : Runnable {
    /**
     * Passes the status to the owner unchanged, on whatever thread this is posted to.
     */
    override fun run() = owner.notifyResult(status)
}

/** Small stand-in for CameraX camera2's crop-region zoom (digital zoom up to the sensor's maximum). */
class CropRegionZoomBackend(val kind: Int, characteristics: CharacteristicsCompat) : ZoomBackend {
    /**
     * Falls back to 1 when the key is absent, so max equals min and no zoom is offered.
     */
    private val max = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1f
    override fun maxRatio() = max
    override fun minRatio() = 1f
}
