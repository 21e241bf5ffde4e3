/*
 * Reports a wake-word sample result to the page in the activity's web view, calling the recorded
 * callback with Base64 audio and transcript, or else the error callback.
 */
package app.resources2

import android.util.Base64
import com.qualario.Dashie.MainActivity

class WakeSampleRunnable(
    private val success: Boolean,
    private val audio: ByteArray?,
    private val transcript: String?,
    private val activity: MainActivity,
    private val error: String?
) : Runnable {
    override fun run() {
        // Success with a null audio or transcript still takes the error path.
        if (success && audio != null && transcript != null) {
            // NO_WRAP: line breaks would end the quoted string in the script.
            val b64 = Base64.encodeToString(audio, Base64.NO_WRAP)
            // Base64 output holds no quotes or backslashes, so only the transcript needs escaping.
            val escaped = transcript.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
            val js = "if (window.onWakeWordSampleRecorded) window.onWakeWordSampleRecorded('$b64', '$escaped');"
            activity.webView.evaluateJavascript(js, null)
        } else {
            // A null error is sent as Unknown error.
            val errorMsg = (error ?: "Unknown error").replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
            val js = "if (window.onWakeWordSampleError) window.onWakeWordSampleError('$errorMsg');"
            activity.webView.evaluateJavascript(js, null)
        }
    }
}
