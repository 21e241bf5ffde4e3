package com.qualario.Dashie.halite

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import com.qualario.Dashie.halite.sidebar.MotionGraphView
import com.qualario.Dashie.halite.sidebar.MotionWakePreviewHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.CameraFrameSource
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraMotionDetectorTest {
    /**
     * JUnit builds a new instance per test, so each test writes its frames into its own folder.
     */
    private val dir: File = Files.createTempDirectory("frames").toFile()

    /** A dark 64x64 frame with a light square of [side] pixels in the middle. */
    private fun frame(name: String, side: Int) {
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
        // With side 0 nothing is drawn and the frame stays all dark. With side 16 the square spans
        // 24..40 on both axes.
        Canvas(bitmap).drawRect(32f - side / 2, 32f - side / 2, 32f + side / 2, 32f + side / 2, Paint().apply { color = Color.WHITE })
        File(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Feeds every frame of the folder once; returns how often motion fired. */
    private fun motions(thresholdPercent: Double, levels: MutableList<Int> = mutableListOf()): Int {
        val camera = CameraFrameSource(dir.path)
        var count = 0
        val detector = CameraMotionDetector(camera) { thresholdPercent }
        detector.onMotionDetected = { count++ }
        detector.onMotionLevel = { levels.add(it) }
        CameraMotionDetector.onCameraReady(detector, camera)
        // The camera is stopped so the test advances frames itself with nextFrame.
        camera.stop()
        // There is one step per file. Idling the main looper after each frame lets the detector's
        // callbacks run before the next frame.
        repeat(dir.list()!!.size) {
            camera.nextFrame()
            shadowOf(Looper.getMainLooper()).idle()
        }
        return count
    }

    @Test
    fun motionIsTheShareOfChangedPixelsAgainstTheThreshold() {
        frame("1.png", 0)
        frame("2.png", 16) // 16x16 of 64x64: 6.25 % of the pixels change
        val levels = mutableListOf<Int>()
        assertEquals(1, motions(5.0, levels))
        assertEquals(listOf(6), levels)
        // The same frames against a 7 % threshold: the 6.25 % change stays below it.
        assertEquals(0, motions(7.0))
    }

    @Test
    fun previewGraphsTheLevelsOfTheLastWindow() {
        frame("1.png", 0)
        frame("2.png", 32) // 25 %
        val graph = MotionGraphView(RuntimeEnvironment.getApplication())
        // This sample is stamped far earlier than the frames below, so it should fall outside the
        // window.
        graph.addSample(80, now = 1_000L)
        val helper = MotionWakePreviewHelper(graph, null) { 5.0 }
        val camera = CameraFrameSource(dir.path)
        MotionWakePreviewHelper.startDetector(helper, camera)
        camera.stop()
        camera.nextFrame()
        camera.nextFrame()
        shadowOf(Looper.getMainLooper()).idle()
        // The old sample fell out of the graph's window; the new level is in.
        assertEquals(listOf(25), graph.samples.map { it.second })
        helper.stop()
    }
}
