package app.media.codec

import kotlin.math.abs

/**
 * Turns float audio into exactly 16 000 peak-normalized samples on the 16-bit PCM scale.
 */
class PcmNormalizer {

    companion object {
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
    }
}
