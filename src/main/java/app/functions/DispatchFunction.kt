/*
 * Maps an integer selector to a stateless one-argument operation, such as address filtering,
 * recording-progress messages, error logging or small conversions. Selectors 0 to 3 can be chained
 * to get an interface's usable address strings: expand the interface into its addresses, drop
 * loopback addresses, convert each to host text, then drop local-scope IPv6 text. Any selector
 * outside 0 to 14 acts as a type filter that returns the argument only when it is a w_2.
 */
package app.functions

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.settings.AppPreferences
import app.tasks.RecordingTask
import com.qualario.Dashie.halite.VoiceLicenseManager
import com.qualario.Dashie.halite.sidebar.DialogPickers
import com.qualario.Dashie.halite.voice.HaliteVoiceController
import com.qualario.Dashie.halite.voice.SampleUploader
import k4.w_2
import java.net.InetAddress
import java.net.NetworkInterface

// Single-argument functions that need no captured state; the selector picks the body.
class DispatchFunction(
    @JvmField val selector: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
        when (selector) {
            // The address enumeration is wrapped as a lazy sequence, so later filters read the
            // addresses one at a time.
            0 -> (p1 as NetworkInterface).inetAddresses.asSequence()

            1 -> ((p1 as InetAddress).isLoopbackAddress.not())

            2 -> (p1 as InetAddress).hostAddress

            // Keeps addresses that are neither IPv6 link-local nor unique-local.
            3 -> ((p1 as String?)?.startsWith("fe80", false) == true || (p1 as String?)?.startsWith("fc00", false) == true || (p1 as String?)?.startsWith("fd00", false) == true).not()

            4 -> {
                // An argument of 5 produces "Recording... 5s".
                val message = "Recording... " + (p1 as Int) + "s"
                // The progress message is only shown when toasts are enabled.
                val prefs: SharedPreferences? = AppPreferences.preferences
                // Missing preferences or an absent key both count as disabled.
                if (prefs?.getBoolean("toasts_enabled", false) == true) {
                    // Posting to the main looper runs the task on the UI thread, whichever thread
                    // reports the progress.
                    Handler(Looper.getMainLooper()).post(RecordingTask(18, message))
                }
                Unit
            }

            5 -> {
                val error = p1 as String
                Log.e("VoiceAssistantSetup", "Voice assistant TTS error: $error")
                Unit
            }

            6 -> SampleUploader.transformByte(p1 as Byte)

            7 -> Unit // nothing builds kind 7: DialogPickers toggles inline

            8 -> HaliteVoiceController.logAudioCaptureError(p1 as String?)

            9 -> HaliteVoiceController.logSampleUploadError(p1 as String?)

            10 -> HaliteVoiceController.logSampleRateLimit(p1 as String?)

            11 -> HaliteVoiceController.logWakeWordError(p1 as String?)

            12 -> SampleUploader.transformByte(p1 as Byte)

            13 -> (p1 as Sequence<*>).iterator()

            // Returns true only for a null argument.
            14 -> (p1 == null)

            else -> if (p1 is w_2) p1 else null
        }
}
