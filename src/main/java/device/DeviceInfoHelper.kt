package device

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build

/** A few lines about the device and its audio, for the voice log. */
object DeviceInfoHelper {
    @JvmStatic
    fun describe(context: Context): String {
        // This non-null cast throws if the audio service is missing, instead of returning text.
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return "Device: ${Build.MANUFACTURER} ${Build.MODEL} (${Build.DEVICE})\n" +
            "Android: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})\n" +
            "Microphone: ${context.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)}\n" +
            "Output sample rate: ${audio.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)}"
    }
}
