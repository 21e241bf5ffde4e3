/*
 * Builds the shared deviceQuirks collection once, when the class loads, by checking Build fields
 * against fixed lists. Every device gets a GenericQuirk. HuaweiHonorQuirk is added only for two
 * exact brand and model pairs. SamsungModelQuirk and MotorolaModelQuirk are added only when the
 * device appears in those classes' static sets.
 */
package app.device.quirks;

import android.os.Build;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Locale;

import quirkstore.QuirkCollection;

public abstract class DeviceWorkarounds {

    public static final QuirkCollection deviceQuirks;

    static {
        ArrayList quirks = new ArrayList();

        // equalsIgnoreCase lets the brand and model match whatever their case, and each brand
        // counts only together with its one model.
        if (("HUAWEI".equalsIgnoreCase(Build.BRAND) && "SNE-LX1".equalsIgnoreCase(Build.MODEL)) ||
                ("HONOR".equalsIgnoreCase(Build.BRAND) && "STK-LX1".equalsIgnoreCase(Build.MODEL))) {
            quirks.add(new HuaweiHonorQuirk());
        } else if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Cuttlefish")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.equals("google_sdk")
                || Build.HARDWARE.contains("ranchu")) {
            // The emulator check result is not used.
        }

        quirks.add(new GenericQuirk());

        // Brand and model are upper-cased with Locale.US so that they match the upper-case entries
        // whatever the default locale.
        if (SamsungModelQuirk.devicePairs.contains(Pair.create(Build.BRAND.toUpperCase(Locale.US), Build.MODEL.toUpperCase(Locale.US)))) {
            quirks.add(new SamsungModelQuirk());
        }

        if (MotorolaModelQuirk.modelNames.contains(Build.MODEL.toUpperCase(Locale.US))) {
            quirks.add(new MotorolaModelQuirk());
        }

        // The quirks are stored in the order they were added, with GenericQuirk always ahead of
        // any model-specific quirk.
        deviceQuirks = new QuirkCollection(quirks);
    }

}
