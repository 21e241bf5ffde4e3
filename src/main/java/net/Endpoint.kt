package net

/** Where RTCP sender reports go: the RTSP connection (interleaved) or a client's UDP port. */
interface Endpoint {
    fun open()
    fun connect()
    /**
     * Writes all of data; send writes only a leading part.
     */
    fun write(data: ByteArray)
    /** Writes the first [length] bytes of [data]. */
    fun send(data: ByteArray, length: Int)
    fun flush()
}
