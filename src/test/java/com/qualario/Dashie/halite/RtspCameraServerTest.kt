package com.qualario.Dashie.halite

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.StandInHooks
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.DataInputStream
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RtspCameraServerTest {
    private lateinit var prefs: HalitePreferences
    private lateinit var activity: MainActivity
    private var server: RtspCameraServer? = null

    @Before
    fun setUp() {
        prefs = HalitePreferences(RuntimeEnvironment.getApplication())
        // Binding port 0 and closing it picks a free port. Another process could take it before
        // the server binds.
        prefs.rtspPort = ServerSocket(0).use { it.localPort }
        prefs.rtspResolution = HalitePreferences.RTSP_RESOLUTION_480P
        prefs.rtspFps = 10
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandInHooks.cameraFrames(Color.DKGRAY)
    }

    @After
    fun tearDown() {
        server?.release()
    }

    private fun start(v2: Boolean = true, audio: audio.SharedAudioBuffer? = null): RtspCameraServer {
        // RtspCameraServer2 takes the shared microphone buffer before initialize; the older server
        // runs headless.
        val s = if (v2) RtspCameraServer2(activity, prefs).also { it.setSharedAudioBuffer(audio); it.initialize() }
            else RtspCameraServer(activity, prefs).also { it.initializeHeadless() }
        server = s
        // failureReason is the assert message, so a failed initialize says why.
        assertFalse(s.failureReason, s.hasFailed())
        assertTrue(s.startServer())
        return s
    }

    private class Client(port: Int) {
        /**
         * The 10 s read timeout makes a missing packet fail the test instead of hanging it.
         */
        val socket = Socket("127.0.0.1", port).apply { soTimeout = 10000 }
        val input = DataInputStream(socket.getInputStream())
        var cseq = 0
        val url = "rtsp://127.0.0.1:$port/camera"

        /** Sends a request; returns the response head and body, skipping interleaved packets. */
        fun request(method: String, uri: String = url, headers: String = ""): String {
            // CSeq rises by one per request. Each header ends in CRLF, and one blank line ends the
            // request.
            socket.getOutputStream().write("$method $uri RTSP/1.0\r\nCSeq: ${++cseq}\r\n$headers\r\n".toByteArray())
            while (true) {
                val first = input.readUnsignedByte()
                // '$' opens an RTSP interleaved packet of one channel byte, a 2-byte big-endian
                // length, then the data. Such packets can arrive before a response.
                if (first == '$'.code) { packet(); continue }
                val head = StringBuilder().append(first.toChar())
                while (!head.endsWith("\r\n\r\n")) head.append(input.readUnsignedByte().toChar())
                // A response without Content-Length has no body.
                val length = Regex("Content-Length: (\\d+)").find(head)?.groupValues?.get(1)?.toInt() ?: 0
                return head.toString() + String(ByteArray(length).also { input.readFully(it) })
            }
        }

        /** The rest of an interleaved packet after its '$': channel and data. */
        fun packet(): Pair<Int, ByteArray> {
            val channel = input.readUnsignedByte()
            val data = ByteArray(input.readUnsignedShort()).also { input.readFully(it) }
            return channel to data
        }

        fun nextPacket(): Pair<Int, ByteArray> {
            assertEquals('$'.code, input.readUnsignedByte())
            return packet()
        }
    }

    @Test
    fun clientSessionGetsDescribeRtpJpegAudioAndSenderReports() {
        val microphone = audio.SharedAudioBuffer()
        val s = start(audio = microphone)
        val client = Client(prefs.rtspPort)
        assertTrue(client.request("OPTIONS").contains("DESCRIBE, SETUP, PLAY"))
        val sdp = client.request("DESCRIBE", headers = "Accept: application/sdp\r\n")
        // Payload type 26 is RTP/JPEG; 97 is dynamic, mapped here to 16-bit PCM at 16 kHz, mono.
        assertTrue(sdp, sdp.startsWith("RTSP/1.0 200") && sdp.contains("m=video 0 RTP/AVP 26") && sdp.contains("a=framerate:10") && sdp.contains("a=rtpmap:97 L16/16000/1"))
        // Channels 0-1 carry video RTP/RTCP; channels 2-3 carry audio.
        val setup = client.request("SETUP", "${client.url}/trackID=0", "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n")
        val session = Regex("Session: (\\w+)").find(setup)!!.groupValues[1]
        client.request("SETUP", "${client.url}/trackID=1", "Transport: RTP/AVP/TCP;unicast;interleaved=2-3\r\nSession: $session\r\n")
        assertTrue(client.request("PLAY", headers = "Session: $session\r\n").startsWith("RTSP/1.0 200"))
        // RTP/JPEG packets of a whole frame, the last one marked; 640x480 travels as 80x60.
        var (channel, rtp) = client.nextPacket()
        // Packets are skipped until one on channel 0 has the marker bit (0x80 of byte 1), which
        // marks the last packet of a frame.
        while (channel != 0 || rtp[1].toInt() and 0x80 == 0) { val p = client.nextPacket(); channel = p.first; rtp = p.second }
        assertEquals(0x80 or 26, rtp[1].toInt() and 0xFF)
        // After the 12-byte RTP header comes the 8-byte JPEG header, whose bytes 6 and 7 are
        // width/8 and height/8: 640/8 = 80 and 480/8 = 60.
        assertArrayEquals(byteArrayOf(80, 60), rtp.copyOfRange(18, 20))
        assertEquals(1, s.clientCount)
        // Bytes 8..11 hold the video SSRC that the sender report has to repeat.
        val ssrc = rtp.copyOfRange(8, 12)
        // The microphone's samples arrive as big-endian L16 on channel 2.
        microphone.write(shortArrayOf(0x1234, -2), 2)
        do { val p = client.nextPacket(); channel = p.first; rtp = p.second } while (channel != 2)
        assertEquals(97, rtp[1].toInt() and 0x7F)
        assertArrayEquals(byteArrayOf(0x12, 0x34, -1, -2), rtp.copyOfRange(12, rtp.size))
        // A sender report (RTCP 200) follows on channel 1 once 3 s have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        do { val p = client.nextPacket(); channel = p.first; rtp = p.second } while (channel != 1)
        // In RTCP the second byte is the packet type, 200 for a sender report, and the sender's
        // SSRC is at bytes 4..7.
        assertEquals(200, rtp[1].toInt() and 0xFF)
        assertArrayEquals(ssrc, rtp.copyOfRange(4, 8))
        assertTrue(client.request("TEARDOWN", headers = "Session: $session\r\n").startsWith("RTSP/1.0 200"))
        // Gives the server time to drop the client after TEARDOWN.
        Thread.sleep(200)
        assertEquals(0, s.clientCount)
        s.release()
        assertFalse(s.isRunning)
    }

    @Test
    fun settingsGiveResolutionFpsAndAuth() {
        prefs.rtspResolution = HalitePreferences.RTSP_RESOLUTION_1080P
        prefs.rtspFps = 60
        prefs.rtspAuthEnabled = true
        prefs.rtspAuthUser = "cam"
        prefs.rtspAuthPassword = "pw"
        val s = start(v2 = false)
        assertTrue(s.streamUrl!!.endsWith(":${prefs.rtspPort}/camera"))
        val client = Client(prefs.rtspPort)
        val refused = client.request("DESCRIBE")
        // Without credentials, DESCRIBE is refused with a Basic challenge.
        assertTrue(refused, refused.startsWith("RTSP/1.0 401") && refused.contains("WWW-Authenticate: Basic"))
        val auth = "Authorization: Basic ${Base64.getEncoder().encodeToString("cam:pw".toByteArray())}\r\n"
        // 60 fps was requested, but the SDP advertises 30.
        assertTrue(client.request("DESCRIBE", headers = auth).contains("a=framerate:30"))
        client.request("SETUP", "${client.url}/trackID=0", auth + "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n")
        client.request("PLAY", headers = auth)
        val rtp = client.nextPacket().second
        // 1080p sends 1920/8 = 240 and 1080/8 = 135. The dimensions are unsigned, hence toByte on
        // 240.
        assertArrayEquals(byteArrayOf(240.toByte(), 135.toByte()), rtp.copyOfRange(18, 20))
    }

    @Test
    fun camshotAndRelease() {
        StandInHooks.cameraFrames(Color.BLACK, Color.WHITE)
        val s = RtspCameraServer2(activity, prefs)
        s.initialize()
        assertTrue(s.startServer())
        val end = System.currentTimeMillis() + 10000
        // Waits up to 10 s for the first encoded frame.
        while (s.latestJpegFrame == null && System.currentTimeMillis() < end) Thread.sleep(50)
        val jpeg = s.latestJpegFrame!!
        val shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        assertEquals(640, shot.width)
        assertEquals(480, shot.height)
        val camera = s.camera
        assertTrue(camera.isRunning)
        s.release()
        // Releasing the server stops its camera and clears the last frame and the stream URL.
        assertFalse(camera.isRunning)
        assertFalse(s.isRunning)
        assertNull(s.latestJpegFrame)
        assertNull(s.streamUrl)
    }
}
