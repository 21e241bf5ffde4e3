package app.bridge

import android.util.Log

/** The page's wake word model choice; the app has one built-in model, so it is only logged. */
class ModelChangeTask(private val bridge: JsBridge, private val modelName: String, private val gain: Float) : Runnable {
    override fun run() {
        // Only logged; the bridge and gain are not used.
        Log.i("WakeWordManager", "Wake word model '$modelName' (gain $gain) requested; using the built-in model")
    }
}
