package camera

import android.hardware.camera2.CameraCharacteristics

/** Small stand-in for CameraX camera2's CameraCharacteristicsCompat, named by CameraCaptureManager. */
class CharacteristicsCompat(private val characteristics: CameraCharacteristics) {
    /**
     * Null when the camera does not report this key.
     */
    fun <T> get(key: CameraCharacteristics.Key<T>): T? = characteristics.get(key)
}
