package frames

/** Stands in for the CameraX holder of a frame that TaskRunner type 11 releases. */
interface FrameHolder {
    val frame: AutoCloseable
}

/** Stands in for the CameraX helper that releases a frame. */
object CameraUtils {
    @JvmStatic
    fun release(frame: AutoCloseable) = frame.close()
}
