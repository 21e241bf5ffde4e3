package zoomratio

import android.hardware.camera2.CameraCharacteristics
import camera.CharacteristicsCompat
import control.ZoomBackend

/** Small stand-in for CameraX camera2's zoom-ratio zoom (the device's CONTROL_ZOOM_RATIO_RANGE). */
class ZoomRatioBackend(characteristics: CharacteristicsCompat) : ZoomBackend {
    /**
     * Null when the device lacks the key. Both bounds then fall back to 1, leaving no zoom range.
     */
    private val range = characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)
    override fun maxRatio() = range?.upper ?: 1f
    override fun minRatio() = range?.lower ?: 1f
}
