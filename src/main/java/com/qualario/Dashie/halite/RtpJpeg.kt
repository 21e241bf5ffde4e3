package com.qualario.Dashie.halite

import java.io.ByteArrayOutputStream

/**
 * RTP/JPEG payloads (RFC 2435) of a baseline JPEG with 4:2:2 (type 0) or 4:2:0 (type 1) sampling.
 * RTP/JPEG leaves the Huffman tables out, and the receiver assumes the standard ones (JPEG Annex
 * K.3), so a scan coded with other tables (Android's encoder optimises them) is re-coded with the
 * standard tables; the quantization tables travel in-band (Q 255).
 */
object RtpJpeg {
    /**
     * With the 12-byte RTP header added later, a packet stays at 1412 bytes, below a 1500-byte
     * Ethernet MTU with room for IP and UDP headers.
     */
    private const val MAX_PAYLOAD = 1400

    private val DC_LUMA = table(intArrayOf(0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0), IntArray(12) { it })
    private val DC_CHROMA = table(intArrayOf(0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0), IntArray(12) { it })
    private val AC_LUMA = table(
        intArrayOf(0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d),
        intArrayOf(
            0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
            0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
            0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
            0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
            0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
            0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
            0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
            0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
            0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
            0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
            0xf9, 0xfa
        )
    )
    private val AC_CHROMA = table(
        intArrayOf(0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77),
        intArrayOf(
            0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
            0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
            0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26,
            0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
            0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68,
            0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,
            0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5,
            0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
            0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda,
            0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
            0xf9, 0xfa
        )
    )

    /** A Huffman table: canonical codes by symbol, and the per-length ranges to decode with. */
    private class Table(val codes: IntArray, val lengths: IntArray, val minCode: IntArray, val maxCode: IntArray, val first: IntArray, val values: IntArray)

    /**
     * Builds canonical codes as JPEG does: codes of one length are consecutive, then the next code
     * is doubled for the next length. For example, one code of length 2 and two of length 3 give
     * 00, 010 and 011. counts[length - 1] is the number of codes of that length.
     */
    private fun table(counts: IntArray, values: IntArray): Table {
        // Indexed by symbol, and symbols are bytes, so 256 entries.
        val codes = IntArray(256)
        val lengths = IntArray(256)
        val minCode = IntArray(17)
        // -1 marks a length with no codes, so a read code (always >= 0) never matches there.
        val maxCode = IntArray(17) { -1 }
        val first = IntArray(17)
        var code = 0
        var k = 0
        for (length in 1..16) {
            minCode[length] = code
            first[length] = k
            repeat(counts[length - 1]) {
                codes[values[k]] = code
                lengths[values[k]] = length
                k++
                code++
            }
            maxCode[length] = code - 1
            code = code shl 1
        }
        return Table(codes, lengths, minCode, maxCode, first, values)
    }

    /** The payloads of one frame, the first with the quantization tables; null for a JPEG RTP/JPEG cannot carry. */
    fun packetize(jpeg: ByteArray): List<ByteArray>? {
        var type = -1
        var width = 0
        var height = 0
        val quant = arrayOfNulls<ByteArray>(4)
        val tables = HashMap<Int, Table>()
        val componentTq = IntArray(3)
        // Starts past the two SOI bytes without checking them.
        var i = 2
        while (i + 4 <= jpeg.size) {
            // A segment must start with 0xFF; anything else gives null rather than a guess.
            if (jpeg[i] != 0xFF.toByte()) return null
            val marker = jpeg[i + 1].toInt() and 0xFF
            // The length counts its own two bytes but not the marker, so the next segment starts
            // at i + 2 + length.
            val length = u16(jpeg, i + 2)
            when (marker) {
                0xDB -> {
                    var p = i + 4
                    while (p < i + 2 + length) {
                        // The high nibble is the precision. Only 8-bit tables of 64 bytes are
                        // taken; 16-bit tables give null.
                        if (jpeg[p].toInt() and 0xF0 != 0) return null
                        quant[jpeg[p].toInt() and 3] = jpeg.copyOfRange(p + 1, p + 65)
                        p += 65
                    }
                }
                0xC4 -> {
                    var p = i + 4
                    while (p < i + 2 + length) {
                        // Each table is a class/id byte (0x0n for DC, 0x1n for AC, which is the
                        // map key), 16 counts, then the symbols.
                        val counts = IntArray(16) { jpeg[p + 1 + it].toInt() and 0xFF }
                        val values = IntArray(counts.sum()) { jpeg[p + 17 + it].toInt() and 0xFF }
                        tables[jpeg[p].toInt() and 0xFF] = table(counts, values)
                        p += 17 + values.size
                    }
                }
                0xC0 -> {
                    height = u16(jpeg, i + 5)
                    width = u16(jpeg, i + 7)
                    // Exactly three components, with both chroma components sampled 1x1.
                    if (jpeg[i + 9].toInt() != 3 || jpeg[i + 14].toInt() != 0x11 || jpeg[i + 17].toInt() != 0x11) return null
                    // A luma sampling of 2x1 is 4:2:2 (type 0) and 2x2 is 4:2:0 (type 1); any
                    // other sampling has no RTP/JPEG type.
                    type = when (jpeg[i + 11].toInt()) {
                        0x21 -> 0
                        0x22 -> 1
                        else -> return null
                    }
                    for (c in 0 until 3) componentTq[c] = jpeg[i + 12 + 3 * c].toInt()
                }
                // Progressive, lossless and extended frames, and restart intervals (DRI), cannot
                // be re-coded here: the recoder reads the scan as one run of baseline blocks with
                // no restart markers.
                0xC1, 0xC2, 0xC3, 0xDD -> return null
                0xDA -> {
                    // RTP/JPEG carries width and height in 8-pixel units in one byte each, so 255
                    // * 8 = 2040 is the largest. A scan before any SOF0 has no type and gives
                    // null.
                    if (type < 0 || width > 2040 || height > 2040 || jpeg[i + 4].toInt() != 3) return null
                    // The payload sends quant[0] then quant[1] as the luma and chroma tables, so
                    // the components must use those table ids.
                    if (componentTq[0] != 0 || componentTq[1] != 1 || componentTq[2] != 1) return null
                    // Table selectors sit after each component id; the high nibble picks the DC
                    // table and the low nibble the AC table.
                    val selectors = IntArray(3) { jpeg[i + 6 + 2 * it].toInt() and 0xFF }
                    // Array's constructor is inline, so this return leaves packetize with null
                    // when a table is missing.
                    val dc = Array(3) { tables[selectors[it] shr 4] ?: return null }
                    val ac = Array(3) { tables[0x10 or (selectors[it] and 0x0F)] ?: return null }
                    // The scan is read for exactly the number of MCUs the size implies; the EOI
                    // marker after it is never looked at.
                    val scan = recode(jpeg, i + 2 + length, type, width, height, dc, ac)
                    // 128 bytes: the luma table then the chroma table, in the order the DQT
                    // segment stored them.
                    val q = (quant[0] ?: return null) + (quant[1] ?: return null)
                    return fragments(scan, type, width, height, q)
                }
            }
            i += 2 + length
        }
        // No SOS segment was found, so there is nothing to send.
        return null
    }

    private fun u16(b: ByteArray, i: Int) = ((b[i].toInt() and 0xFF) shl 8) or (b[i + 1].toInt() and 0xFF)

    /** Decodes the scan's Huffman codes and writes the same symbols and bits with the standard tables. */
    private fun recode(jpeg: ByteArray, start: Int, type: Int, width: Int, height: Int, dc: Array<Table>, ac: Array<Table>): ByteArray {
        val reader = BitReader(jpeg, start)
        val writer = BitWriter()
        // An MCU is 16 pixels wide, and 16 tall for 4:2:0 or 8 tall for 4:2:2. For example,
        // 640x480 gives 40 * 30 = 1200 MCUs for type 1 and 40 * 60 = 2400 for type 0.
        val mcus = ((width + 15) / 16) * ((height + (if (type == 1) 15 else 7)) / (if (type == 1) 16 else 8))
        // Blocks per MCU in scan order: two luma blocks (four for 4:2:0), then Cb, then Cr. The
        // value picks that component's tables.
        val blocks = intArrayOf(0, 0) + (if (type == 1) intArrayOf(0, 0) else IntArray(0)) + intArrayOf(1, 2)
        repeat(mcus) {
            for (c in blocks) {
                val outDc = if (c == 0) DC_LUMA else DC_CHROMA
                val outAc = if (c == 0) AC_LUMA else AC_CHROMA
                val size = reader.decode(dc[c])
                // The DC size category is re-coded and its extra bits copied as they are. For size
                // 0, bits(0) is 0 and nothing is written.
                writer.write(outDc.codes[size], outDc.lengths[size])
                writer.write(reader.bits(size), size)
                var k = 1
                while (k < 64) {
                    val rs = reader.decode(ac[c])
                    writer.write(outAc.codes[rs], outAc.lengths[rs])
                    val s = rs and 15
                    // rs 0x00 ends the block and 0xF0 skips 16 zeros; otherwise the high nibble is
                    // the zero run before one coefficient. A block whose last coefficient is
                    // nonzero ends at k = 64 with no end-of-block code.
                    if (s == 0) {
                        if (rs != 0xF0) break
                        k += 16
                    } else {
                        writer.write(reader.bits(s), s)
                        k += (rs shr 4) + 1
                    }
                }
            }
        }
        return writer.finish()
    }

    private class BitReader(val data: ByteArray, var pos: Int) {
        var current = 0
        var left = 0

        fun bit(): Int {
            if (left == 0) {
                // Past the end of the data, zero bytes are read instead of throwing.
                current = if (pos < data.size) data[pos++].toInt() and 0xFF else 0
                // A coded 0xFF is followed by a stuffed 0x00.
                if (current == 0xFF && pos < data.size && data[pos].toInt() == 0) pos++
                left = 8
            }
            left--
            return (current shr left) and 1
        }

        fun bits(n: Int): Int {
            var v = 0
            repeat(n) { v = (v shl 1) or bit() }
            return v
        }

        fun decode(t: Table): Int {
            var code = 0
            for (length in 1..16) {
                code = (code shl 1) or bit()
                // Within one length the codes are consecutive, so the offset from minCode indexes
                // that length's run of values.
                if (code <= t.maxCode[length]) return t.values[t.first[length] + code - t.minCode[length]]
            }
            // No code matched within 16 bits. The exception is not caught in packetize and reaches
            // its caller.
            throw IllegalStateException("bad Huffman code")
        }
    }

    private class BitWriter {
        val out = ByteArrayOutputStream()
        var current = 0
        var used = 0

        fun write(value: Int, n: Int) {
            for (b in n - 1 downTo 0) {
                current = (current shl 1) or ((value shr b) and 1)
                if (++used == 8) {
                    out.write(current)
                    // A written 0xFF must be followed by a stuffed 0x00 so that it is not read as
                    // a marker.
                    if (current == 0xFF) out.write(0)
                    current = 0
                    used = 0
                }
            }
        }

        fun finish(): ByteArray {
            // The last byte is padded with 1-bits, as JPEG requires.
            if (used > 0) write(0xFF, 8 - used)
            return out.toByteArray()
        }
    }

    private fun fragments(scan: ByteArray, type: Int, width: Int, height: Int, quant: ByteArray): List<ByteArray> {
        val payloads = mutableListOf<ByteArray>()
        var offset = 0
        while (offset < scan.size) {
            val header = ByteArrayOutputStream()
            // RTP/JPEG main header: type-specific byte 0, a 24-bit fragment offset, type, Q 255
            // for in-band tables, then width and height in 8-pixel units. write(Int) keeps only
            // the low byte.
            header.write(0)
            header.write(offset shr 16)
            header.write(offset shr 8)
            header.write(offset)
            header.write(type)
            header.write(255)
            // Rounded up; for example, 1280x720 gives 160 and 90.
            header.write((width + 7) / 8)
            header.write((height + 7) / 8)
            if (offset == 0) {
                // Quantization header (MBZ, precision 0 for 8-bit, 16-bit length) and the tables,
                // in the first fragment only.
                header.write(0)
                header.write(0)
                header.write(quant.size shr 8)
                header.write(quant.size)
                header.write(quant)
            }
            // With 128 table bytes the first header is 140 bytes, leaving 1260 for the scan; later
            // ones leave 1392. An empty scan gives an empty list.
            val chunk = minOf(MAX_PAYLOAD - header.size(), scan.size - offset)
            header.write(scan, offset, chunk)
            payloads.add(header.toByteArray())
            offset += chunk
        }
        return payloads
    }
}
