package util

import android.content.Context
import android.os.Build
import org.json.JSONObject

object DeviceUtils {
    /** A tablet has at least 600 dp on its shorter side. */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /** The device as JSON: maker, model, Android version and whether it is a tablet. */
    @JvmStatic
    fun getDeviceInfo(context: Context): String = JSONObject()
        .put("manufacturer", Build.MANUFACTURER)
        .put("model", Build.MODEL)
        .put("device", Build.DEVICE)
        .put("androidVersion", Build.VERSION.RELEASE)
        .put("sdkVersion", Build.VERSION.SDK_INT)
        .put("isTablet", isTablet(context))
        .toString()
}
