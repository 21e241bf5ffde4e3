/*
 * Builds and sends two fixed 28-byte report buffers, one for audio and one for video. Each report
 * call adds to that stream's cumulative packet and octet counts, but a buffer is sent at most once
 * per 3000 ms of elapsed realtime. In mode 0, each report goes through one endpoint with a 4-byte
 * frame header kept in extra. In mode 1, channel 0 goes to transport and other channels go to a
 * second endpoint kept in extra. In mode 0, transport stays null until setTransport is called, so
 * sends before then do nothing.
 */
package rtcp

import android.os.SystemClock
import media.SendParams
import net.Endpoint
import util.writeField

class SenderReport(marker: Byte) {
    val audioPacket = ByteArray(28)
    val videoPacket = ByteArray(28)
    var mode = 0
    var audioPacketCount: Long = 0
    var audioOctetCount: Long = 0
    var lastAudioReportTime: Long = 0
    var videoPacketCount: Long = 0
    var videoOctetCount: Long = 0
    var lastVideoReportTime: Long = 0
    var transport: Endpoint? = null
    /**
     * Holds a ByteArray in mode 0 and an Endpoint in mode 1, and the casts elsewhere rely on mode
     * matching that type.
     */
    var extra: Any? = null

    /**
     * Bytes 0 to 4 are written only here, while each send rewrites bytes 8 to 28.
     */
    init {
        audioPacket[0] = 128.toByte()
        videoPacket[0] = 128.toByte()
        audioPacket[1] = 200.toByte()
        videoPacket[1] = 200.toByte()
        writeField(6L, audioPacket, 2, 4)
        writeField(6L, videoPacket, 2, 4)
    }

    constructor() : this(marker = 0.toByte()) {
        mode = 0
        // Frame header: '$', channel (set per send), 16-bit payload length
        val cmd = ByteArray(4)
        cmd[0] = 36
        cmd[1] = 0
        cmd[2] = 0
        // The payload length is always 28, which matches the report buffer size.
        cmd[3] = 28
        extra = cmd
    }

    constructor(endpoint: Endpoint, endpoint2: Endpoint) : this(marker = 0.toByte()) {
        mode = 1
        transport = endpoint
        extra = endpoint2
    }

    suspend fun start() {
        if (mode == 0) return
        transport?.open()
        (extra as Endpoint?)?.open()
    }

    suspend fun sendPacket(data: ByteArray, p: SendParams) {
        if (mode == 0) {
            sendRequest(data, p.channel)
        } else if (p.channel == 0) {
            transport?.write(data)
        } else {
            (extra as Endpoint?)?.write(data)
        }
    }

    suspend fun sendRequest(data: ByteArray, index: Int) {
        val cmd = extra as ByteArray
        // The shared header is changed in place on every send, so channel 0 writes 1 and channel 1
        // writes 3.
        cmd[1] = (index * 2 + 1).toByte()
        transport?.write(cmd)
        transport?.send(data, 28)
        transport?.flush()
    }

    suspend fun setTransport(transport: Endpoint) {
        if (mode == 0) {
            this.transport = transport
        } else {
            this.transport?.connect()
            (this.extra as Endpoint?)?.connect()
        }
    }

    suspend fun sendVideoReport(p: SendParams): Boolean {
        videoPacketCount++
        val count = videoPacketCount
        videoOctetCount += p.size.toLong()
        val buf = videoPacket
        writeField(count, buf, 20, 24)
        writeField(videoOctetCount, buf, 24, 28)
        // The counts are written before this check, so a report that does get sent includes
        // packets from calls that were skipped.
        if (SystemClock.elapsedRealtime() - lastVideoReportTime < 3000L) return false
        lastVideoReportTime = SystemClock.elapsedRealtime()
        val nanos = SystemClock.elapsedRealtimeNanos()
        writeTimestamps(buf, nanos, p.timestamp)
        sendPacket(buf, p)
        return true
    }

    suspend fun sendAudioReport(p: SendParams): Boolean {
        audioPacketCount++
        val count = audioPacketCount
        audioOctetCount += p.size.toLong()
        val buf = audioPacket
        writeField(count, buf, 20, 24)
        writeField(audioOctetCount, buf, 24, 28)
        if (SystemClock.elapsedRealtime() - lastAudioReportTime < 3000L) return false
        lastAudioReportTime = SystemClock.elapsedRealtime()
        val nanos = SystemClock.elapsedRealtimeNanos()
        writeTimestamps(buf, nanos, p.timestamp)
        sendPacket(buf, p)
        return true
    }

    companion object {
        // Seconds and 32-bit binary fraction of the nanosecond value, then the given value
        fun writeTimestamps(buf: ByteArray, nanos: Long, value: Long) {
            val secs = nanos / 1_000_000_000L
            // For nanos 1_500_000_000, secs is 1 and frac is 2147483648. The remainder is below
            // 10^9, so multiplying it by 2^32 fits in a Long.
            val frac = (nanos - secs * 1_000_000_000L) * 4294967296L / 1_000_000_000L
            writeField(secs, buf, 8, 12)
            writeField(frac, buf, 12, 16)
            writeField(value, buf, 16, 20)
        }
    }
}
