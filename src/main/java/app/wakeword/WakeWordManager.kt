package app.wakeword

import android.os.Handler
import android.util.Log
import app.voice.VoiceEventRouter
import app.voice.WakeWordRouter
import com.qualario.Dashie.MainActivity

class WakeWordManager(
	val activity: MainActivity,
	val handler: Handler
) {
	var detector: Detector? = null
	var classifier: Classifier? = null
	var audioSource: AudioSource? = null
	public var running = false
	private var onSpeech: WakeWordRouter? = null
	private var onWord: VoiceEventRouter? = null
	private var onCancel: WakeWordRouter? = null
	private var onReady: WakeWordRouter? = null

	fun stop() {
		// Repeated calls after stopping do nothing.
		if (!running) return

		Log.d(
			"WakeWordManager", "========================================"
		)
		Log.d("WakeWordManager", "Stopping Edge Impulse wake word detection")
		Log.d("WakeWordManager", "========================================")
		// Cleared before the detector call, so a failing stop still leaves the manager marked
		// stopped.
		running = false
		try {
			detector?.stop()
		} catch (e: Exception) {
			Log.e("WakeWordManager", "Error stopping wake word detection: ${e.message}")
		}
	}
}
