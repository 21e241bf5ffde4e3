package bytebuffer

import java.io.ByteArrayOutputStream

/**
 * ByteArrayOutputStream that exposes its internal buffer.
 *
 * Standard ByteArrayOutputStream.toByteArray() creates a defensive copy;
 * this subclass hands out the internal buffer directly (zero-copy).
 */
class ExposedByteArrayOutputStream(size: Int) : ByteArrayOutputStream(size) {
    /**
     * Get direct access to internal buffer (zero-copy).
     * CAUTION: Returned array may contain stale bytes past the written data; use size() for the actual data length.
     */
    fun getBuffer(): ByteArray = buf
}
