package app.tasks

import android.widget.Toast
import app.settings.AppPreferences

/** Posted diagnostic message (kind 18: a short toast of [message]); needs the app context set. */
class RecordingTask(private val kind: Int, private val message: String) : Runnable {
    override fun run() {
        // A message posted before AppPreferences.context is set is dropped without a toast.
        val context = AppPreferences.context ?: return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
