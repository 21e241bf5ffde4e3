package com.qualario.Dashie.halite

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.resources2.ViewIds
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.halite.screensaver.PhotoSlideshowView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import standin.CameraFrameSource
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenControllerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = HalitePreferences(app)
    private val dir: File = Files.createTempDirectory("frames").toFile()

    @Before
    fun setUp() {
        prefs.haUrl = "http://127.0.0.1:8123/lovelace/0"
        // The idle() spans below are measured against this 30-second timeout.
        prefs.screensaverTimeout = 30
        prefs.isSetupComplete = true
    }

    @After
    fun tearDown() {
        // The frame-source property is a JVM-wide system property, so it is cleared here.
        // Otherwise later tests would read frames from a directory that is deleted on the next
        // line.
        System.clearProperty(CameraFrameSource.PROPERTY)
        dir.deleteRecursively()
    }

    /**
     * Runs main-looper tasks due within the given span, so the screensaver timer fires on
     * simulated time, not wall-clock time.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * setup() takes the activity through create, start and resume, so screenController exists when
     * this returns.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun touch(activity: MainActivity) {
        // Sends both DOWN and UP so the activity sees a complete tap at (50, 50).
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50f, 50f, 0))
    }

    private fun image(name: String, color: Int, sub: File = dir): File {
        // Every pixel is one solid colour, so reading any single pixel later tells which file is
        // on screen. PNG is lossless, so the colour comes back unchanged.
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        return File(sub, name).also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    @Test
    fun idleDimsAfterTheTimeoutAndATouchWakes() {
        prefs.screensaverMode = "dim"
        val activity = start()
        val dimmer = activity.screenController!!.screenDimmer!!
        val overlay = activity.findViewById<View>(ViewIds.screenDimOverlay)
        // At 29 s the 30-second timeout has not yet elapsed; the next 2 s take it to 31 s and past
        // it.
        idle(29)
        assertFalse(dimmer.isDimmed)
        idle(2)
        assertTrue(dimmer.isDimmed)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(ScreenDimmer.DIM_ALPHA, activity.findViewById<View>(ViewIds.screenDimBackground).alpha, 0.01f)

        touch(activity)
        // Lets the wake work posted by the touch run before the state is checked.
        idle(1)
        assertFalse(dimmer.isDimmed)
        assertEquals(View.GONE, overlay.visibility)
        // The timeout runs again from the touch.
        idle(31)
        assertTrue(dimmer.isDimmed)
    }

    @Test
    fun timeoutRules() {
        prefs.screensaverMode = "black"
        val activity = start()
        val dimmer = activity.screenController!!.screenDimmer!!
        // Activity before the timeout postpones it.
        idle(20)
        dimmer.resetTimer()
        idle(20)
        assertFalse(dimmer.isDimmed)
        // Black mode turns the screen off; screenOn brings it back.
        idle(11)
        assertTrue(dimmer.isScreenOff)
        // Black mode forces the window brightness to 0 instead of showing an overlay.
        assertEquals(0f, activity.window.attributes.screenBrightness, 0f)
        dimmer.screenOn()
        idle(1)
        assertFalse(dimmer.isScreenOff)
        // Waking returns control of brightness to the system rather than to a fixed level.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.window.attributes.screenBrightness, 0f)
        // A timeout of 0 is never; dimNow still works.
        activity.screenController!!.updateScreensaverSettings(0, "dim")
        // Ten minutes with no dimming confirms that 0 disables the timer.
        idle(600)
        assertFalse(dimmer.isDimmed)
        dimmer.dimNow()
        assertTrue(dimmer.isDimmed)
    }

    @Test
    fun photosModeShowsTheFolderAsASlideshow() {
        val sub = File(dir, "holiday").apply { mkdir() }
        image("a.png", Color.RED)
        image("b.png", Color.BLUE, sub)
        // The folder holds one image at the top level, one in a subfolder, one non-image file and
        // one dot-file. The cycle asserted below is exactly red, blue, red, so the subfolder is
        // included and the other two files never show.
        File(dir, "notes.txt").writeText("not a photo")
        image(".hidden.png", Color.GREEN)
        prefs.screensaverMode = "photos"
        prefs.screensaver.localPhotoFolder = dir.path
        prefs.screensaver.photoDuration = 5
        val activity = start()
        // After 31 s the 30-second timeout has passed and the slideshow is on screen.
        idle(31)
        val controller = activity.screenController!!
        val view = activity.findViewById<android.view.ViewGroup>(ViewIds.photoSlideshowContainer).getChildAt(0) as PhotoSlideshowView
        assertEquals(Color.RED, shownColor(view, Color.RED))
        // Six seconds is longer than the 5-second photoDuration, so each wait advances exactly one
        // slide.
        idle(6)
        assertEquals(Color.BLUE, shownColor(view, Color.BLUE))
        idle(6)
        assertEquals(Color.RED, shownColor(view, Color.RED))

        touch(activity)
        idle(2)
        assertFalse(controller.screenDimmer!!.isDimmed)
        // A tap both wakes the screen and hides the slideshow container.
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.photoSlideshowContainer).visibility)
    }

    /** Waits (for the slideshow's loader thread) until [expected] is shown; returns the colour shown. */
    private fun shownColor(view: PhotoSlideshowView, expected: Int): Int? {
        // Images are decoded off the main thread. The loop sleeps to give that thread time, idles
        // the looper so the result is posted, and stops after 5 s. It returns null if no bitmap is
        // showing yet.
        val deadline = System.currentTimeMillis() + 5000
        var color: Int? = null
        while (color != expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle(1)
            color = (view.currentImage.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap?.getPixel(1, 1)
        }
        return color
    }

    @Test
    fun sidebarPhotoSourceRowPicksADeviceFolder() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = start()
        activity.findViewById<View>(ViewIds.settingScreensaverTimeout).performClick()
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        (picker.findViewById<RadioGroup>(ViewIds.radioGroupMode).getChildAt(3) as RadioButton).performClick() // Photos
        assertEquals(View.VISIBLE, picker.findViewById<View>(ViewIds.photoSourceContainer).visibility)
        picker.findViewById<View>(ViewIds.rowPhotoSource).performClick()
        (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as RadioGroup).getChildAt(0).performClick() // Folder on this device
        val request = shadowOf(activity).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures%2FFrame")))
        assertEquals("local", prefs.screensaver.photoSourceType)
        assertTrue(prefs.screensaver.localPhotoFolder.endsWith("/Pictures/Frame"))
        // The picker's info line shows the same stored path.
        assertEquals(prefs.screensaver.localPhotoFolder, picker.findViewById<TextView>(ViewIds.textPhotoSourceInfo).text)
    }

    @Test
    fun cameraMotionWakesTheScreen() {
        image("1.png", Color.BLACK)
        image("2.png", Color.WHITE)
        // Points CameraFrameSource at the two PNGs written above.
        System.setProperty(CameraFrameSource.PROPERTY, dir.path)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        prefs.motionWakeMode = "camera"
        val activity = start()
        val controller = activity.screenController!!
        val detector = controller.motionWakeManager.detector!!
        controller.screenDimmer!!.dimNow()
        assertTrue(controller.screenDimmer!!.isDimmed)
        // Wait for frames to arrive (black then white: every pixel changes).
        val deadline = System.currentTimeMillis() + 5000
        while (controller.screenDimmer!!.isDimmed && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idle(0)
        }
        assertFalse(controller.screenDimmer!!.isDimmed)
        // Going from black to white changes every pixel, which gives the maximum level of 100.
        assertEquals(100.0, detector.motionLevel, 0.0)
        // RTSP takes the camera over: the detector stops.
        controller.enableRtspMotionMode()
        // RTSP mode releases the camera, so no local detector is left.
        assertTrue(controller.motionWakeManager.detector == null)
    }
}
