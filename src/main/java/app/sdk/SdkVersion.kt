package app.sdk

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

object SdkVersion {
    init {
        // Query the SDK extension versions once when this object is loaded
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 30) {
            // The returned versions are discarded, so these calls only run their side effects
            // once, when this object is first loaded.
            SdkExtensions.getExtensionVersion(30)
        }
        if (sdk >= 30) {
            SdkExtensions.getExtensionVersion(31)
        }
        if (sdk >= 30) {
            SdkExtensions.getExtensionVersion(33)
        }
        if (sdk >= 30) {
            SdkExtensions.getExtensionVersion(1000000)
        }
    }

    /**
     * True on API 33 and later, or on a 32 preview build whose codename sorts at or after
     * "TIRAMISU" with case ignored.
     */
    @JvmStatic
    fun isAtLeastTiramisu(): Boolean =
        Build.VERSION.SDK_INT >= 33 ||
            (
                Build.VERSION.SDK_INT >= 32 &&
                    Build.VERSION.CODENAME != "REL" &&
                    Build.VERSION.CODENAME.uppercase(Locale.ROOT) >=
                    "Tiramisu".uppercase(Locale.ROOT)
                )
}
