package encoding

/** Stands in for RootEncoder's audio encoder: TaskRunner type 1 encodes chunks while isEncoding. */
interface AudioEncoder {
    /**
     * Checked before each chunk; false ends the encode loop.
     */
    val isEncoding: Boolean
    val tag: String

    fun encodeChunk()

    fun handleError(e: IllegalStateException)
}

/** Stands in for RootEncoder's audio Frame: the PCM bytes, how many were read, the time in µs. */
class AudioChunk(val buffer: ByteArray, val numSamples: Int, val tsUs: Long)
