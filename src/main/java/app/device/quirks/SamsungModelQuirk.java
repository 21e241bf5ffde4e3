package app.device.quirks;

import android.util.Pair;

import java.util.Collections;
import java.util.HashSet;

import quirk.DeviceQuirk;

/**
 * Quirk marker whose devicePairs holds the upper-case brand and model pairs, one here, that
 * DeviceWorkarounds looks up.
 */
public class SamsungModelQuirk implements DeviceQuirk {
    public static final HashSet devicePairs = new HashSet(Collections.singletonList(Pair.create("SAMSUNG", "SM-G981U1")));
}
