package config

import options.OptionKey
import options.OptionKeys
import selection.CaptureUseCase

/** Stand-in for CameraX's ImageCapture.Builder (androidx.camera is not served). */
class ConfigBuilder(val kind: Int) {
    class Options {
        internal val values = HashMap<OptionKey, Any?>()
        fun insert(key: OptionKey, value: Any?) { values[key] = value }
    }

    @JvmField val options = Options()

    fun build(): CaptureUseCase = CaptureUseCase(options.values[OptionKeys.CAPTURE_MODE] as? Int ?: 0)
}
