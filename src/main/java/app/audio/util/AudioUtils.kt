package app.audio.util

import android.os.Handler
import android.os.Looper
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runOnDispatcher(action: () -> Unit) {
	withContext(Dispatchers.Main) {
		action()
	}
}

fun postToMain(action: () -> Unit) {
	Handler(Looper.getMainLooper()).post(MainThreadAction(action, 0))
}

/**
 * Heap buffers return a copy of their part of the backing array (from arrayOffset to the limit);
 * otherwise the whole buffer is copied from position zero.
 */
fun ByteBuffer.toByteArray(): ByteArray {
	if (hasArray() && !isDirect) {
		return array().copyOfRange(arrayOffset(), arrayOffset() + limit())
	}
	rewind()
	val byteArray = ByteArray(remaining())
	get(byteArray)
	return byteArray
}

/**
 * Slices a sub-buffer from a [start, end) region.
 * Bounds that cannot be applied are ignored and the buffer is sliced as it is.
 */
fun sliceBuffer(buffer: ByteBuffer, span: Span): ByteBuffer {
	try {
		// The limit goes first, so a limit left lower by an earlier slice does not reject the
		// position. If either is rejected, the slice starts at whatever position the buffer
		// already had.
		buffer.limit(span.end)
		buffer.position(span.start)
	} catch (e: Exception) {
	}
	return buffer.slice()
}

@JvmField
val sampleRates = intArrayOf(
	96000,
	88200,
	64000,
	48000,
	44100,
	32000,
	24000,
	22050,
	16000,
	12000,
	11025,
	8000,
	7350,
	-1,
	-1,
	-1
)
