package options

/** Stand-ins for CameraX's config option keys and lens-facing filter (androidx.camera is not served). */
class OptionKey(val id: String)

object OptionKeys {
    @JvmField val CAPTURE_MODE = OptionKey("camerax.core.imageCapture.captureMode")
}

/** Lens facing: 0 front, 1 back. */
class LensFilter(@JvmField val lensFacing: Int)
