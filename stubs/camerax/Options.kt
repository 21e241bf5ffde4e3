package androidx.camera.core.impl

/** Stand-ins for CameraX's config options and lens-facing filter (androidx.camera is not served). */
interface Config {
    class Option(val id: String)
}

object ImageCaptureConfig {
    @JvmField val OPTION_IMAGE_CAPTURE_MODE = Config.Option("camerax.core.imageCapture.captureMode")
}

/** Stand-in for CameraX's MutableOptionsBundle: the options a builder collects. */
class MutableOptionsBundle {
    internal val values = HashMap<Config.Option, Any?>()
    fun insertOption(key: Config.Option, value: Any?) { values[key] = value }
}

/** Lens facing: 0 front, 1 back. */
class LensFacingCameraFilter(@JvmField val lensFacing: Int)
