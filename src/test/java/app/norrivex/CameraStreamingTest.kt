package app.norrivex

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import app.resources2.ViewIds
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.StandInHooks
import com.qualario.Dashie.halite.HalitePreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import standin.CameraFrameSource
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.time.Duration

/** Camera streaming in the running app: the streaming switch and its settings, camshot through the API, motion wake. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraStreamingTest {
    private val prefs = HalitePreferences(RuntimeEnvironment.getApplication())
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var manager: NorriVexManager

    /** Starts MainActivity with the API on, the camera stand-in showing solid images of [colors]. */
    private fun launch(vararg colors: Int) {
        StandInHooks.cameraFrames(*colors)
        System.setProperty("robolectric.bindRealServices", "true")
        prefs.isSetupComplete = true
        prefs.apiEnabled = true
        prefs.ssdpEnabled = false
        // Borrows a free port from the OS and releases it at once, so the RTSP server can bind it.
        prefs.rtspPort = ServerSocket(0).use { it.localPort }
        // The 480p setting makes stream frames 640 wide, as the camshot test checks.
        prefs.rtspResolution = HalitePreferences.RTSP_RESOLUTION_480P
        prefs.rtspFps = 10
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        manager = activity.kioskApiManager!!
        // Runs what setup posted without advancing the clock.
        idle(0)
    }

    @After
    fun tearDown() {
        // Destroying the activity releases the API port 2323 before the next test binds it again.
        controller.pause().stop().destroy()
        idle(0)
        System.clearProperty(CameraFrameSource.PROPERTY)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun api(cmd: String): Pair<Int, ByteArray> {
        val conn = URL("http://127.0.0.1:2323/?cmd=$cmd").openConnection() as HttpURLConnection
        // HttpURLConnection throws on inputStream for status 400 and above, so those bodies come
        // from errorStream.
        val body = (if (conn.responseCode < 400) conn.inputStream else conn.errorStream).readBytes()
        // Runs whatever the command posted to the main thread.
        idle(0)
        return conn.responseCode to body
    }

    private fun waitFor(condition: () -> Boolean) {
        // Server threads run in real time, while main-looper delays need fake time. Each pass
        // therefore sleeps 50 ms and also advances the looper 50 ms, for up to 10 s.
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle(50)
        }
    }

    /** The server's DESCRIBE answer (SDP included). */
    private fun describe(): String = Socket("127.0.0.1", prefs.rtspPort).use { socket ->
        socket.soTimeout = 5000
        socket.getOutputStream().write("DESCRIBE rtsp://127.0.0.1:${prefs.rtspPort}/camera RTSP/1.0\r\nCSeq: 1\r\n\r\n".toByteArray())
        val text = StringBuilder()
        val input = socket.getInputStream()
        // Reads one byte at a time up to the framerate attribute, the last thing the assertions
        // need. If that line never arrives, the 5 s socket timeout fails the read.
        while (!text.contains(Regex("a=framerate:\\d+\r\n"))) text.append(input.read().toChar())
        text.toString()
    }

    private fun clickSidebar(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle(0)
    }

    @Test
    fun camshotIsAStillCaptureElseTheStreamFrame() {
        launch(Color.BLUE)
        val (code, still) = api("getCamshot")
        assertEquals(200, code)
        // Without a stream, the shot is a still capture 320 wide.
        assertEquals(320, BitmapFactory.decodeByteArray(still, 0, still.size).width)
        // With the stream running, the shot is the stream's latest frame, in the stream's resolution.
        assertEquals(200, api("startRtspStream").first)
        // The stream's first frame arrives asynchronously.
        waitFor { manager.rtspV2Server?.latestJpegFrame != null }
        val frame = api("getCamshot").second
        assertEquals(640, BitmapFactory.decodeByteArray(frame, 0, frame.size).width)
    }

    @Test
    fun sidebarSwitchStreamsAndFpsChangeRestarts() {
        // The switch streams once the camera and microphone are allowed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        launch(Color.BLUE)
        clickSidebar(ViewIds.settingRtspEnabled)
        // Advances the clock 600 ms so the delayed stream start runs.
        idle(600)
        assertTrue(manager.isRtspRunning())
        assertTrue(describe().contains("a=framerate:10"))
        val first = manager.rtspV2Server
        clickSidebar(ViewIds.settingRtspFps)
        // Item 3 of the frame-rate list is 30 fps, as the DESCRIBE check below shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        idle(1100)
        // Changing the frame rate builds a new server rather than reconfiguring the old one.
        assertNotSame(first, manager.rtspV2Server)
        assertTrue(describe().contains("a=framerate:30"))
        clickSidebar(ViewIds.settingRtspEnabled)
        // Switching off stops the stream without any idling.
        assertFalse(manager.isRtspRunning())
    }

    @Test
    fun startingAgainWhileTheV1FallbackStreamsKeepsIt() {
        launch(Color.BLUE)
        assertTrue(manager.startRtspV1Server())
        val fallback = manager.rtspV1Server!!
        // Starting again reports success and leaves the running V1 server in place.
        assertTrue(manager.startRtspServer())
        assertSame(fallback, manager.rtspV1Server)
        assertTrue(fallback.isRunning)
    }

    @Test
    fun streamMotionWakesTheScreenEveryTime() {
        prefs.motionWakeMode = "camera"
        // Black and white frames differ, so the stream sees motion.
        launch(Color.BLACK, Color.WHITE)
        val dimmer = activity.screenController!!.screenDimmer!!
        dimmer.screenOff()
        assertEquals(200, api("startRtspStream").first)
        waitFor { !dimmer.isScreenOff }
        assertFalse(dimmer.isScreenOff)
        // Each time the screensaver comes on again, the next motion wakes the screen again.
        dimmer.screenOff()
        waitFor { !dimmer.isScreenOff }
        assertFalse(dimmer.isScreenOff)
    }
}
