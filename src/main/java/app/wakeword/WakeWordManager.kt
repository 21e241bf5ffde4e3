/*
 * Links a shared audio buffer to a live sample collector and a Detector, routing their callbacks
 * through WakeWordCallback and CapturingFunction. The collector and detector are null until
 * initialize runs. detector stays null if its own initialize returns false. stop acts only while
 * isRunning is true.
 */
package app.wakeword

import android.os.Handler
import android.util.Log
import app.functions.CapturingFunction
import audio.SharedAudioBuffer
import com.qualario.Dashie.MainActivity
import sampling.LiveSampleCollector
import wakeword.Detector

class WakeWordManager(
	val activity: MainActivity,
	val handler: Handler
) {
	@JvmField
	var detector: Detector? = null
	var audioSource: SharedAudioBuffer? = null
	var liveSampleCollector: LiveSampleCollector? = null
	public var isRunning = false
	var onWakeWordDetected: ((Float, Long) -> Unit)? = null
	var onError: ((String) -> Unit)? = null
	var onHeartbeat: ((Float, Float) -> Unit)? = null
	var onWavSample: ((ByteArray, String) -> Unit)? = null

	/**
	 * Sets up the Edge Impulse detector and the live sample collector on [buffer]; the detector
	 * is kept only when it could be initialized.
	 */
	fun initialize(buffer: SharedAudioBuffer) {
		audioSource = buffer
		// The collector is stored before the detector is built, so liveSampleCollector stays set
		// even when detector initialization fails.
		val collector = LiveSampleCollector(buffer).also {
			it.onSampleReady = WakeWordCallback(this, 0)
			liveSampleCollector = it
		}
		val edgeImpulse = Detector(activity).apply {
			setAudioBuffer(buffer)
			setSampleCollector(collector)
			// Inside apply these names resolve to the Detector's properties, not this manager's
			// fields of the same name; this@WakeWordManager passes the manager itself.
			onWakeWordDetected = WakeWordCallback(this@WakeWordManager, 1)
			onHeartbeat = WakeWordCallback(this@WakeWordManager, 2)
			onWakeWordError = CapturingFunction(7, this@WakeWordManager)
		}
		if (edgeImpulse.initialize()) detector = edgeImpulse
	}

	fun stop() {
		if (!isRunning) return

		Log.d(
			"WakeWordManager", "========================================"
		)
		Log.d("WakeWordManager", "Stopping Edge Impulse wake word detection")
		Log.d("WakeWordManager", "========================================")
		isRunning = false
		// isRunning is cleared first, so a failing detector stop is only logged and a second stop
		// call returns early.
		try {
			detector?.stop()
		} catch (e: Exception) {
			Log.e("WakeWordManager", "Error stopping wake word detection: ${e.message}")
		}
	}
}
