package com.qualario.Dashie.halite

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * QR code bitmaps (purchase URL in the voice purchase dialog)
 */
object QrCodeGenerator {
    private const val TAG = "QrCodeGenerator"

    /**
     * Encode [content] as a square QR code of [size] pixels; null if encoding fails
     */
    fun generateQrCode(content: String, size: Int): Bitmap? {
        return try {
            // A margin of 1 keeps the quiet zone to one module, leaving more of the bitmap for the
            // code itself.
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
            // The index is row-major, x = it % size and y = it / size, as createBitmap expects;
            // with size 200, index 401 is (1, 2).
            val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) Color.BLACK else Color.WHITE }
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            Log.e(TAG, "QR code generation failed: ${e.message}")
            null
        }
    }
}
