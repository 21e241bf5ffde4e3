/*
 * Runs a callback on the manager chosen by kind: 0 sends speech then ready, 1 sends an error then
 * ready, any other kind cancels.
 */
package app.wakeword.callbacks

import speech.DeepgramConnectionManager

class CallbackRunnable(
	private val owner: DeepgramConnectionManager,
	private val message: String?,
	private val kind: Int
) : Runnable {
	override fun run() {
		when (kind) {
			0 -> {
				// Kinds other than 1 need a non-null message, or the !! throws.
				owner.onSpeech?.invoke(message!!)
				owner.onReady?.invoke()
			}

			1 -> {
				owner.onConnectionError?.invoke(message)
				owner.onReady?.invoke()
			}

			else -> {
				owner.onCancel?.invoke(message!!)
			}
		}
	}
}
