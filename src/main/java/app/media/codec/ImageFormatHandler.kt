package app.media.codec

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.text.Editable
import android.text.Selection
import android.util.Size
import i.o_2
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.Collections
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import s.g_2
import s4.a_2
import t0.w_2
import w.K_2
import w.N_2
import w0.h_2
import y.A_2
import y.W_2
import y.d0_2
import y.j_2
import y.k_2
import y.l_2
import y.m_2
import y.p_2

/**
 * type 5 selects the MP3 frame check in g and 3 in f; any other value selects the RIFF check and
 * 12.
 */
open class ImageFormatHandler(@JvmField val type: Int) : o_2, m1.d_2, a_2, m_2, p_2 {

    /**
     * Fixes type to 9, which takes the RIFF branch.
     */
    constructor(container: J3.d_2) : this(9) {
        container.e(g_2::class.java)
    }

    override fun a(callback: i.i_2, flag: Boolean) {

    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(manager: PackageManager, packageName: String): Array<Signature>? {

        // Throws NameNotFoundException when packageName is not installed.
        return manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }


    fun acceptsText(sequence: CharSequence): Boolean {
        return false
    }

    override fun c(): d0_2 {
        return d0_2.b
    }

    override fun d(): Long {
        return -1L
    }

    override fun e(): A_2? {
        return null
    }


    override fun f(): Int {
        // Matches how many leading bytes g reads: 3 for the MP3 header, 12 for the RIFF tag and
        // form type.
        return if (type == 5) 3 else 12
    }

    override fun g(bytes: ByteArray): m1.a_2 {

        return if (type == 5) {
            // Needs at least 3 bytes. 0xFF followed by three set bits is the frame sync; version
            // bits 01 and layer bits 00 are reserved values, so either one rejects the header.
            if (bytes[0] != 0xFF.toByte() || (bytes[1].toInt() and 0xE0) != 0xE0 ||
                (bytes[1].toInt() shr 3 and 3) == 1 || (bytes[1].toInt() shr 1 and 3) == 0 ||
                (bytes[2].toInt() shr 4) == 0xF) {
                m1.a_2.Unknown
            }
            else
                m1.a_2.Mp3
        }
        else {
            // Needs at least 12 bytes: bytes 0–3 hold "RIFF", 4–7 a size, and 8–11 the form type
            // read below.
            if ((String(bytes, 0, 4)) != "RIFF")
                return m1.a_2.Unknown
            else {
                val wavePart = String(bytes, 8, 4)
                when(wavePart) {
                    "WAVE" -> m1.a_2.Wav
                    "AVI " -> m1.a_2.Avi
                    "WEBP" -> m1.a_2.WebP
                    else -> m1.a_2.Riff
                }
            }
        }
    }

    override fun h(value: W_2) {

    }

    override fun i(): j_2 {
        return j_2.UNKNOWN
    }

    override fun j() {

    }

    override fun k(): l_2 {
        return l_2.UNKNOWN
    }

    override fun l(): Rect {
        return Rect()
    }

    override fun m(): Int {
        return 1
    }

    override fun n(value: Int) {

    }

    override fun o(value: A_2?) {

    }

    override fun q(): k_2 {
        return k_2.UNKNOWN
    }

    override fun r(
        queries: ArrayList<*>,
        cursor: Int,
        limit: Int
    ): W2.a_2<*> {
        return B.h_2.c(Collections.EMPTY_LIST)
    }

    override fun x(inputText: i.i_2): Boolean {
        return false
    }

    companion object {
        @JvmField
        var instance: ImageFormatHandler? = null

        @JvmStatic
        fun deleteSpansInRange(
            inputConnection: v0.b_2,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            inCodePoints: Boolean
        ): Boolean {
            // Null text or a negative length is rejected before any work.
            if (editable == null || beforeLength < 0 || afterLength < 0) {
                return false
            }

            var min = Selection.getSelectionStart(editable)
            var max = Selection.getSelectionEnd(editable)

            // Only a collapsed cursor is handled; an active selection or a missing cursor returns
            // false.
            if (min == -1 || max == -1 || min != max) {
                return false
            }

            if (inCodePoints) {
                // Step back over whole code points; an unpaired surrogate makes the range invalid.
                var codePointsToDelete = max(beforeLength, 0)
                var waitingHighSurrogate = false
                if (min < 0 || editable.length < min || codePointsToDelete < 0) {
                    min = -1
                } else {
                    while (codePointsToDelete > 0) {
                        min--
                        if (min < 0) {
                            // Running past the start just stops there, unless a low surrogate
                            // still waits for its high half.
                            min = if (waitingHighSurrogate) -1 else 0
                            break
                        }
                        val c = editable[min]
                        // A low surrogate preceded by its high one counts as one code point, e.g.
                        // "a" plus one surrogate pair, cursor 3, beforeLength 1: min ends at 1.
                        if (waitingHighSurrogate) {
                            if (!c.isHighSurrogate()) {
                                min = -1
                                break
                            }
                            waitingHighSurrogate = false
                            codePointsToDelete--
                        } else if (!c.isSurrogate()) {
                            codePointsToDelete--
                        } else if (c.isHighSurrogate()) {
                            min = -1
                            break
                        } else {
                            waitingHighSurrogate = true
                        }
                    }
                }

                // Step forward over whole code points the same way.
                codePointsToDelete = max(afterLength, 0)
                val length = editable.length
                var waitingLowSurrogate = false
                if (max < 0 || length < max || codePointsToDelete < 0) {
                    max = -1
                } else {
                    while (codePointsToDelete > 0) {
                        if (max >= length) {
                            // Reaching the end right after a high surrogate means the pair is cut.
                            if (waitingLowSurrogate) {
                                max = -1
                            }
                            break
                        }
                        val c = editable[max]
                        if (waitingLowSurrogate) {
                            if (!c.isLowSurrogate()) {
                                max = -1
                                break
                            }
                            waitingLowSurrogate = false
                            codePointsToDelete--
                            max++
                        } else if (!c.isSurrogate()) {
                            codePointsToDelete--
                            max++
                        } else if (c.isLowSurrogate()) {
                            // A low surrogate with no high one before it is unpaired.
                            max = -1
                            break
                        } else {
                            max++
                            waitingLowSurrogate = true
                        }
                    }
                }

                if (min == -1 || max == -1) {
                    return false
                }
            } else {
                // Here lengths count UTF-16 units and are clamped, e.g. cursor 5 with beforeLength
                // 10 gives min 0.
                min = max(
                        min - beforeLength,
                        0
                )
                max = min(
                        max + afterLength,
                        editable.length
                )
            }

            // If spans touch the range, widen it to cover them whole and delete that text
            val afterglowSpans = editable.getSpans(
                    min,
                    max,
                    w_2::class.java
            )

            // Text is deleted only when a w_2 span touches the range; otherwise nothing is deleted
            // and false is returned.
            if (afterglowSpans != null && afterglowSpans.isNotEmpty()) {

                for (afterglowSpan in afterglowSpans) {
                    val spanStart = editable.getSpanStart(afterglowSpan)
                    val spanEnd = editable.getSpanEnd(afterglowSpan)
                    // Widens the range to cover each span whole, so no partial span is left
                    // behind.
                    min = min(spanStart, min)
                    max = max(spanEnd, max)

                }

                // Keeps the widened range inside the text.
                min = max(min, 0)
                max = min(max, editable.length)

                inputConnection.beginBatchEdit()
                editable.delete(min, max)
                inputConnection.endBatchEdit()
                return true
            }

            return false
        }

        @JvmStatic
        fun toNormalizedPcm16(samples: FloatArray): FloatArray {
            // pad/truncate to exactly 16 000 samples
            val fixed = when {
                // copyOf pads a short array with zeros and truncates a long one, so the result
                // always has 16 000 samples; e.g. 12 000 in gives 4 000 trailing zeros.
                samples.size < 16000 -> samples.copyOf(16000)
                samples.size > 16000 -> samples.copyOf(16000)
                else -> samples
            }

            // peak-normalize
            val peak = fixed.maxOfOrNull { abs(it) } ?: 1f
            // All-zero input skips the division, which would give NaN. E.g. with peak 0.5, a
            // sample of 0.25 becomes 0.5, then 16384.0; the peak itself becomes ±32768.0.
            val norm = if (peak > 0f) fixed.map { it / peak }.toFloatArray() else fixed

            // scale to the 16-bit PCM range (values stay floats)
            return norm.map { it * 32768f }.toFloatArray()
        }

        @JvmStatic
        fun toJpegImage(image: x.c_2): G.c_2 {
            val imageProxyDelegate: x.c_2 = image
            val data = imageProxyDelegate.a
            val nv21Image = data.a as N_2

            // Only JPEG input is accepted; any other format throws.
            if (nv21Image.format != ImageFormat.JPEG) {
                throw IllegalArgumentException(
                        "Incorrect image format of the input image proxy: " + nv21Image.format
                )
            }
            // rewind resets the position so the bulk get copies from index 0; the array is sized
            // to the buffer's capacity.
            val buffer = nv21Image.a()[0].s()
            val bytes = ByteArray(buffer.capacity())
            buffer.rewind()
            buffer[bytes]

            // data.b!! throws if data.b is null.
            return G.c_2(
                    bytes,
                    data.b!!,
                    ImageFormat.JPEG,
                    data.d,
                    data.e,
                    data.f,
                    data.g,
                    data.h
            )
        }

        @JvmStatic
        @Throws(K_2::class)
        fun encodeYuvToJpeg(image: x.c_2): G.c_2 {
            val imageProxy: x.c_2 = image
            val data = imageProxy.a
            val nv21 = data.a as N_2
            val cropRect = data.e
            val rotation = imageProxy.b
            val rotationDegrees = data.f
            val bytes = try {
                a.a_2.G(
                        nv21,
                        cropRect,
                        rotation,
                        rotationDegrees
                )
            } catch (e: F.a_2) {
                // Encoding failures surface as K_2 with the cause attached.
                throw K_2(
                        "Failed to encode the image to JPEG.",
                        e
                )
            }

            // Exif is read back from the bytes just encoded; a read failure is also reported as
            // K_2.
            val exif: z.f = try {
                z.f(h_2(ByteArrayInputStream(bytes)))
            } catch (e: IOException) {
                throw K_2(
                        "Failed to extract Exif from YUV-generated JPEG",
                        e
                )
            }

            z.p_2.a_3
            // Make the transform relative to the crop rect's origin.
            val matrix = Matrix(data.g)
            matrix.postTranslate(-cropRect.left.toFloat(), -cropRect.top.toFloat())

            // Size and crop are relative to the crop rect, e.g. crop (100, 50, 740, 530) gives
            // size 640×480, crop (0, 0, 640, 480) and a matrix shifted by (-100, -50).
            return G.c_2(
                    bytes,
                    exif,
                    ImageFormat.JPEG,
                    Size(cropRect.width(), cropRect.height()),
                    Rect(0, 0, cropRect.width(), cropRect.height()),
                    rotationDegrees,
                    matrix,
                    data.h
            )
        }
    }
}
