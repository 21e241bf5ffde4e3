package audio

/**
 * Shared audio buffer: the capture service writes the microphone's 16 kHz mono PCM into it, and
 * the wake-word detector, the sample collector and the voice service read from it, so one
 * AudioRecord serves them all. Holds the last CAPACITY_SECONDS; positions count samples since
 * the start.
 */
class SharedAudioBuffer {

    companion object {
        const val SAMPLE_RATE = 16000
        const val CAPACITY_SECONDS = 10
    }

    /**
     * 160000 samples: ten seconds at 16 kHz.
     */
    private val ring = ShortArray(SAMPLE_RATE * CAPACITY_SECONDS)

    /** Samples written so far. */
    @Volatile
    var position = 0L
        private set

    @Synchronized
    fun write(data: ShortArray, count: Int) {
        for (i in 0 until count) {
            // position is a Long, so it keeps counting past Int range; the index wraps modulo the
            // capacity.
            ring[((position + i) % ring.size).toInt()] = data[i]
        }
        position += count
    }

    /**
     * Copies the samples from [from] on into [dest] (a start older than the buffer holds begins at
     * the oldest sample) and returns how many it copied.
     */
    @Synchronized
    fun read(from: Long, dest: ShortArray): Int {
        // Example: with position 200000 and from 0, copying starts at 40000, the oldest sample
        // kept.
        val start = maxOf(from, position - ring.size, 0L)
        val count = minOf(dest.size.toLong(), position - start).toInt()
        for (i in 0 until count) {
            dest[i] = ring[((start + i) % ring.size).toInt()]
        }
        // A from past position gives a negative count, which is reported as 0.
        return maxOf(count, 0)
    }

    /** [count] samples from [from] on (as [read] takes them), scaled to -1..1. */
    fun readFloats(count: Int, from: Long): FloatArray {
        val pcm = ShortArray(count)
        val n = read(from, pcm)
        return FloatArray(n) { pcm[it] / 32768f }
    }

    /** The last [count] samples (fewer if fewer were written). */
    @Synchronized
    fun latest(count: Int): ShortArray {
        // Capped by the request, by what was written and by the capacity: asking 20 s after 3 s
        // written gives 48000.
        val n = minOf(count.toLong(), position, ring.size.toLong()).toInt()
        val out = ShortArray(n)
        read(position - n, out)
        return out
    }
}
