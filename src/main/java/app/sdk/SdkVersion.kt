/*
 * Reports whether the device runs API level TIRAMISU or newer, also accepting a preview build
 * whose codename sorts at or after "TIRAMISU".
 */
package app.sdk

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

object SdkVersion {
    init {
        // Query the SDK extension versions once when this object is loaded
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R)
        }
        if (sdk >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S)
        }
        if (sdk >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU)
        }
        if (sdk >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES)
        }
    }

    /**
     * Example: a preview build at S_V2 with codename "Tiramisu" compares "TIRAMISU" >= "TIRAMISU"
     * and returns true; a release build, whose codename is "REL", passes only at TIRAMISU or
     * above.
     */
    @JvmStatic
    fun isAtLeastTiramisu(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
            (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 &&
                    Build.VERSION.CODENAME != "REL" &&
                    Build.VERSION.CODENAME.uppercase(Locale.ROOT) >=
                    "Tiramisu".uppercase(Locale.ROOT)
                )
}
