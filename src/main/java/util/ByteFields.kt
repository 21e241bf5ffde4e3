package util

/** Writes [value] big-endian into buf[begin until end], its lowest byte at end - 1. */
fun writeField(value: Long, buf: ByteArray, begin: Int, end: Int) {
    var v = value
    for (i in end - 1 downTo begin) {
        // Bytes beyond end - begin are dropped. For example, 0x1_0000_0005 written into 4 bytes
        // gives 00 00 00 05.
        buf[i] = v.toByte()
        v = v shr 8
    }
}
