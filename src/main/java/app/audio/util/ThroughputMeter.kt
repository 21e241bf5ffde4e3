/*
 * Adds up byte counts and, once a second or more has passed, stores a bytes-per-second rate in
 * currentRate and hands an update to the main dispatcher.
 */
package app.audio.util

import android.os.SystemClock

internal class ThroughputMeter(val callback: BitrateChecker) {

	var totalBytes: Long = 0
	var lastTime: Long = SystemClock.elapsedRealtime()
	var currentRate: Long = 0
	suspend fun addBytes(numBytes: Long) {
		totalBytes += numBytes

		val nowTime = SystemClock.elapsedRealtime()
		val elapsed = nowTime - lastTime // duration elapsed (ms)
		if (elapsed >= 1000) {
			// For example, 3000 bytes over 1500 ms gives 3000 / 1.5 = 2000 bytes per second.
			val bytesPerSecond = (totalBytes / (elapsed / 1000f)).toLong()

			if (currentRate == 0L) {
				currentRate = bytesPerSecond
			}
			currentRate = (1f * (bytesPerSecond - currentRate) + currentRate).toLong()
			runOnDispatcher(RateUpdate(9, this))

			lastTime = SystemClock.elapsedRealtime()
			totalBytes = 0
		}
	}

}
