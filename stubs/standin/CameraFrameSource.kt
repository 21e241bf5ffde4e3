package standin

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Stand-in for the device camera (androidx.camera is not served): each frame is an image file
 * decoded to ARGB pixels. The setting `dashie.camera.frames` (a system property) names an image
 * file or a folder of images; the frames are its images in name order, in turn, again and again.
 */
class CameraFrameSource(path: String? = System.getProperty(PROPERTY)) {

    /** One camera frame: [argb] holds width * height pixels, row by row. */
    class Frame(val width: Int, val height: Int, val argb: IntArray, val timestampMs: Long) {
        fun toBitmap(): Bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
    }

    private val files: List<File> = path?.let { File(it) }?.let { f ->
        if (f.isDirectory) f.listFiles()?.filter { it.isFile }?.sortedBy { it.name } ?: emptyList()
        else if (f.isFile) listOf(f) else emptyList()
    } ?: emptyList()
    private val listeners = CopyOnWriteArrayList<(Frame) -> Unit>()
    private var next = 0
    private var timer: ScheduledExecutorService? = null

    @Volatile
    var latestFrame: Frame? = null
        private set

    /** True when the setting names at least one image: the "camera" exists. */
    val isAvailable: Boolean get() = files.isNotEmpty()

    fun addFrameListener(listener: (Frame) -> Unit) { listeners.add(listener) }

    fun removeFrameListener(listener: (Frame) -> Unit) { listeners.remove(listener) }

    /** Decodes the next image now, keeps it as the latest frame and hands it to the listeners. */
    @Synchronized
    fun nextFrame(): Frame? {
        if (files.isEmpty()) return null
        val bitmap = files[next++ % files.size].inputStream().use { BitmapFactory.decodeStream(it) } ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val frame = Frame(bitmap.width, bitmap.height, pixels, System.currentTimeMillis())
        latestFrame = frame
        listeners.forEach { it(frame) }
        return frame
    }

    /** Delivers a frame every [intervalMs] on a background thread until [stop]. */
    @Synchronized
    fun start(intervalMs: Long) {
        if (timer != null || files.isEmpty()) return
        timer = Executors.newSingleThreadScheduledExecutor().also {
            it.scheduleWithFixedDelay({ nextFrame() }, intervalMs, intervalMs, TimeUnit.MILLISECONDS)
        }
    }

    @Synchronized
    fun stop() {
        timer?.shutdownNow()
        timer = null
    }

    val isRunning: Boolean get() = timer != null

    companion object {
        const val PROPERTY = "dashie.camera.frames"
    }
}
