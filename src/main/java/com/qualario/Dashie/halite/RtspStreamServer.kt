package com.qualario.Dashie.halite

import android.util.Log
import kotlinx.coroutines.runBlocking
import media.SendParams
import net.Endpoint
import rtcp.SenderReport
import util.writeField
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlin.random.Random

/**
 * The RTSP side of the camera servers: answers OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN and
 * GET_PARAMETER on [port] and sends each JPEG frame as RTP/JPEG (RFC 2435), and with an
 * [audioRate] the microphone as 16-bit PCM (L16), to every playing client, interleaved on its
 * RTSP connection or over UDP as its SETUP asks, with RTCP sender reports through SenderReport.
 * Track 0 is the video, track 1 the audio. A null [user] means no authentication.
 */
class RtspStreamServer(
    val port: Int,
    private val fps: Int,
    private val user: String?,
    private val password: String?,
    private val audioRate: Int = 0
) {
    private var serverSocket: ServerSocket? = null
    private val sessions = CopyOnWriteArrayList<Session>()
    /**
     * A random SSRC per track, kept as an unsigned 32-bit value.
     */
    private val ssrc = LongArray(2) { Random.nextInt().toLong() and 0xFFFFFFFFL }
    /**
     * A random 16-bit starting sequence number per track.
     */
    private val sequence = IntArray(2) { Random.nextInt(0x10000) }
    /**
     * The audio RTP clock is the sample rate, so the timestamp is the count of samples sent.
     */
    private var audioSamples = 0L

    /**
     * False before start and after stop.
     */
    val isRunning: Boolean get() = serverSocket?.isClosed == false

    /** Clients that have pressed PLAY and not left. */
    val clientCount: Int get() = sessions.count { it.playing }

    @Throws(IOException::class)
    fun start() {
        // A bind failure is thrown from here, before any thread starts.
        val socket = ServerSocket(port)
        serverSocket = socket
        thread(name = "rtsp-accept", isDaemon = true) {
            try {
                while (true) {
                    val client = socket.accept()
                    thread(name = "rtsp-client", isDaemon = true) { Session(client).run() }
                }
            } catch (e: IOException) {
                Log.i(TAG, "RTSP server on port $port closed")
            }
        }
    }

    fun stop() {
        try {
            serverSocket?.close()
        } catch (e: IOException) {
        }
        // CopyOnWriteArrayList lets close remove sessions during this loop.
        sessions.forEach { it.close() }
    }

    /** Sends one JPEG frame to every playing client; false when the JPEG has no RTP/JPEG form. */
    @Synchronized
    fun sendFrame(jpeg: ByteArray): Boolean {
        val payloads = RtpJpeg.packetize(jpeg) ?: return false
        // A 90 kHz clock from milliseconds: 1000 ms gives 90,000 ticks, wrapped to 32 bits.
        val timestamp = (System.nanoTime() / 1_000_000L * 90L) and 0xFFFFFFFFL
        // All fragments share one timestamp; the marker bit is set on the last fragment to end the
        // frame.
        send(0, payloads.mapIndexed { i, payload -> rtp(0, PAYLOAD_JPEG, i == payloads.size - 1, timestamp, payload) }, timestamp)
        return true
    }

    /** Sends [count] microphone samples (mono, [audioRate]) to every playing client, 20 ms a packet. */
    @Synchronized
    fun sendAudio(samples: ShortArray, count: Int) {
        var start = 0
        while (start < count) {
            // audioRate / 50 samples is 20 ms; at 16000 Hz that is 320 samples, or 640 bytes.
            val n = minOf(audioRate / 50, count - start)
            val payload = ByteArray(2 * n)
            for (i in 0 until n) writeField(samples[start + i].toLong(), payload, 2 * i, 2 * i + 2)
            val timestamp = audioSamples and 0xFFFFFFFFL
            send(1, listOf(rtp(1, PAYLOAD_L16, false, timestamp, payload)), timestamp)
            audioSamples += n
            start += n
        }
    }

    private fun rtp(track: Int, payloadType: Int, marker: Boolean, timestamp: Long, payload: ByteArray): ByteArray {
        val packet = ByteArray(12 + payload.size)
        // 0x80 is RTP version 2 with no padding, extension or CSRCs.
        packet[0] = 0x80.toByte()
        packet[1] = ((if (marker) 0x80 else 0) or payloadType).toByte()
        writeField(sequence[track].toLong(), packet, 2, 4)
        writeField(timestamp, packet, 4, 8)
        writeField(ssrc[track], packet, 8, 12)
        System.arraycopy(payload, 0, packet, 12, payload.size)
        // Sequence numbers wrap at 16 bits.
        sequence[track] = (sequence[track] + 1) and 0xFFFF
        return packet
    }

    private fun send(track: Int, packets: List<ByteArray>, timestamp: Long) {
        sessions.filter { it.playing }.forEach { it.send(track, packets, timestamp) }
    }

    private inner class Session(val socket: Socket) {
        val id = Random.nextLong(1L shl 40).toString(16)
        val out = BufferedOutputStream(socket.getOutputStream())
        @Volatile var playing = false
        val interleaved = IntArray(2) { -1 }
        val udpRtp = arrayOfNulls<DatagramSocket>(2)
        val udpRtcp = arrayOfNulls<DatagramSocket>(2)
        val clientRtp = arrayOfNulls<InetSocketAddress>(2)
        val clientRtcp = arrayOfNulls<InetSocketAddress>(2)
        var reports: SenderReport? = null

        fun run() {
            sessions.add(this)
            try {
                val input = BufferedInputStream(socket.getInputStream())
                while (true) {
                    val request = readRequest(input) ?: break
                    if (!respond(request)) break
                }
            } catch (e: IOException) {
                Log.d(TAG, "RTSP client left: ${e.message}")
            } finally {
                close()
            }
        }

        fun close() {
            playing = false
            sessions.remove(this)
            udpRtp.forEach { it?.close() }
            udpRtcp.forEach { it?.close() }
            try {
                socket.close()
            } catch (e: IOException) {
            }
        }

        /** Answers one request; false ends the connection. */
        fun respond(request: Request): Boolean {
            val cseq = request.headers["cseq"] ?: "0"
            // Every request, OPTIONS included, needs credentials when a user is set. A 401 keeps
            // the connection open for the retry.
            if (user != null && !authorized(request.headers["authorization"])) {
                reply(cseq, "401 Unauthorized", "WWW-Authenticate: Basic realm=\"Dashie\"\r\n")
                return true
            }
            when (request.method) {
                "OPTIONS" -> reply(cseq, "200 OK", "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN, GET_PARAMETER\r\n")
                "DESCRIBE" -> {
                    // Content-Base ends in '/' so that the relative trackID controls resolve under
                    // the request URI.
                    val base = request.uri.trimEnd('/')
                    val host = socket.localAddress.hostAddress
                    val sdp = "v=0\r\no=- $id 1 IN IP4 $host\r\ns=Dashie Camera\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\n" +
                        "a=control:*\r\nm=video 0 RTP/AVP $PAYLOAD_JPEG\r\na=rtpmap:$PAYLOAD_JPEG JPEG/90000\r\n" +
                        "a=framerate:$fps\r\na=control:trackID=0\r\n" +
                        (if (audioRate > 0) "m=audio 0 RTP/AVP $PAYLOAD_L16\r\na=rtpmap:$PAYLOAD_L16 L16/$audioRate/1\r\na=control:trackID=1\r\n" else "")
                    reply(cseq, "200 OK", "Content-Base: $base/\r\nContent-Type: application/sdp\r\n", sdp)
                }
                "SETUP" -> {
                    val transport = request.headers["transport"] ?: ""
                    // Any URI not ending in trackID=1 sets up video; without audio, trackID=1 does
                    // too.
                    val track = if (audioRate > 0 && request.uri.endsWith("trackID=1")) 1 else 0
                    if (transport.contains("TCP") || transport.contains("interleaved=")) {
                        // Without a channel in the request, video gets 0 and audio 2; RTCP uses
                        // the next channel.
                        val channel = Regex("interleaved=(\\d+)").find(transport)?.groupValues?.get(1)?.toInt() ?: (2 * track)
                        interleaved[track] = channel
                        reply(cseq, "200 OK", "Transport: RTP/AVP/TCP;unicast;interleaved=$channel-${channel + 1};ssrc=%08X\r\nSession: $id;timeout=60\r\n".format(ssrc[track]))
                    } else {
                        val ports = Regex("client_port=(\\d+)-(\\d+)").find(transport)
                        if (ports == null) {
                            // UDP needs client ports; the connection stays open for another SETUP.
                            reply(cseq, "461 Unsupported Transport")
                            return true
                        }
                        val peer = socket.inetAddress
                        clientRtp[track] = InetSocketAddress(peer, ports.groupValues[1].toInt())
                        clientRtcp[track] = InetSocketAddress(peer, ports.groupValues[2].toInt())
                        val rtp = DatagramSocket().also { udpRtp[track] = it }
                        val rtcp = DatagramSocket().also { udpRtcp[track] = it }
                        reply(cseq, "200 OK", "Transport: RTP/AVP;unicast;client_port=${ports.groupValues[1]}-${ports.groupValues[2]};server_port=${rtp.localPort}-${rtcp.localPort};ssrc=%08X\r\nSession: $id;timeout=60\r\n".format(ssrc[track]))
                    }
                }
                "PLAY" -> {
                    // Any interleaved track makes sender reports go over the RTSP connection.
                    val tcp = interleaved.any { it >= 0 }
                    val client = if (tcp) SenderReport() else SenderReport(UdpEndpoint(this, 0), UdpEndpoint(this, 1))
                    // The SSRC field of an RTCP sender report is at bytes 4..8.
                    writeField(ssrc[0], client.videoPacket, 4, 8)
                    writeField(ssrc[1], client.audioPacket, 4, 8)
                    runBlocking {
                        client.setTransport(TcpEndpoint(this@Session))
                        client.start()
                    }
                    reports = client
                    // Replied before playing is set, so no RTP reaches the connection ahead of the
                    // PLAY response.
                    reply(cseq, "200 OK", "Session: $id\r\nRange: npt=0.000-\r\n")
                    playing = true
                }
                "TEARDOWN" -> {
                    reply(cseq, "200 OK", "Session: $id\r\n")
                    // false makes run close the connection.
                    return false
                }
                "GET_PARAMETER", "SET_PARAMETER" -> reply(cseq, "200 OK", "Session: $id\r\n")
                else -> reply(cseq, "501 Not Implemented")
            }
            return true
        }

        fun authorized(header: String?): Boolean {
            if (header == null || !header.startsWith("Basic ")) return false
            val given = try {
                // Basic credentials are "user:password" in base64; malformed base64 counts as
                // unauthorized.
                String(Base64.getDecoder().decode(header.substring(6).trim()))
            } catch (e: IllegalArgumentException) {
                return false
            }
            return given == "$user:$password"
        }

        fun reply(cseq: String, status: String, headers: String = "", body: String = "") {
            val text = "RTSP/1.0 $status\r\nCSeq: $cseq\r\nServer: Dashie\r\n$headers" +
                (if (body.isEmpty()) "" else "Content-Length: ${body.toByteArray().size}\r\n") + "\r\n$body"
            // Frames are written from the sender's threads to the same stream, so replies and
            // packets must not interleave.
            synchronized(out) {
                out.write(text.toByteArray())
                out.flush()
            }
        }

        /** Sends a track's RTP packets, each followed (at most every 3 s) by a sender report. */
        fun send(track: Int, packets: List<ByteArray>, timestamp: Long) {
            // This track has no transport set up, so nothing is sent.
            if (interleaved[track] < 0 && clientRtp[track] == null) return
            try {
                synchronized(out) {
                    for (packet in packets) {
                        if (interleaved[track] >= 0) {
                            // Interleaved framing is '$', the channel and a 16-bit length; packets
                            // of at most 1412 bytes fit.
                            out.write(byteArrayOf('$'.code.toByte(), interleaved[track].toByte(), (packet.size shr 8).toByte(), packet.size.toByte()))
                            out.write(packet)
                        } else {
                            udpRtp[track]?.send(DatagramPacket(packet, packet.size, clientRtp[track]))
                        }
                        // The payload size excludes the 12-byte RTP header.
                        val params = SendParams(track, packet.size - 12, timestamp)
                        runBlocking { if (track == 0) reports?.sendVideoReport(params) else reports?.sendAudioReport(params) }
                    }
                    out.flush()
                }
            } catch (e: IOException) {
                Log.d(TAG, "RTSP send failed: ${e.message}")
                close()
            }
        }
    }

    /** The RTSP connection: SenderReport writes the interleaved header, then the report. */
    private class TcpEndpoint(val session: Session) : Endpoint {
        override fun open() {}
        override fun connect() {}
        override fun write(data: ByteArray) = session.out.write(data)
        override fun send(data: ByteArray, length: Int) = session.out.write(data, 0, length)
        override fun flush() = session.out.flush()
    }

    /** The client's RTCP port for a track. */
    private class UdpEndpoint(val session: Session, val track: Int) : Endpoint {
        override fun open() {}
        override fun connect() {}
        override fun write(data: ByteArray) = send(data, data.size)
        override fun send(data: ByteArray, length: Int) {
            session.udpRtcp[track]?.send(DatagramPacket(data, length, session.clientRtcp[track] ?: return))
        }
        override fun flush() {}
    }

    class Request(val method: String, val uri: String, val headers: Map<String, String>)

    companion object {
        private const val TAG = "RtspStreamServer"
        const val PAYLOAD_JPEG = 26
        const val PAYLOAD_L16 = 97

        /** Reads one RTSP request, skipping interleaved packets the client sends; null at end of stream. */
        fun readRequest(input: InputStream): Request? {
            while (true) {
                // Peeks one byte; reset puts it back when it is not '$'. BufferedInputStream
                // supports mark.
                input.mark(1)
                val first = input.read()
                if (first < 0) return null
                if (first == '$'.code) {
                    // The channel byte is skipped, then the 16-bit length of data that is
                    // discarded.
                    input.read()
                    val length = (input.read() shl 8) or input.read()
                    repeat(length) { input.read() }
                    continue
                }
                input.reset()
                val lines = mutableListOf<String>()
                while (true) {
                    val line = readLine(input) ?: return null
                    if (line.isEmpty()) break
                    lines.add(line)
                }
                // Blank lines between requests are skipped.
                if (lines.isEmpty()) continue
                val headers = lines.drop(1).mapNotNull { line ->
                    val colon = line.indexOf(':')
                    // Header names are lower-cased for lookup; for a repeated name, the last value
                    // wins.
                    if (colon < 0) null else line.substring(0, colon).trim().lowercase() to line.substring(colon + 1).trim()
                }.toMap()
                // Any request body is read and discarded.
                repeat(headers["content-length"]?.toIntOrNull() ?: 0) { input.read() }
                val parts = lines[0].split(" ")
                // A request line with no URI gets an empty one.
                return Request(parts[0], parts.getOrElse(1) { "" }, headers)
            }
        }

        private fun readLine(input: InputStream): String? {
            val line = ByteArrayOutputStream()
            while (true) {
                val b = input.read()
                if (b < 0) return null
                // A line ends at LF with any CR trimmed; end of stream mid-line gives null.
                if (b == '\n'.code) return line.toString().trimEnd('\r')
                line.write(b)
            }
        }
    }
}
