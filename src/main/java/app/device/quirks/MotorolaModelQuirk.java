package app.device.quirks;

import java.util.Arrays;
import java.util.HashSet;

import quirk.DeviceQuirk;

/**
 * Quirk marker whose modelNames set holds the upper-case models DeviceWorkarounds compares
 * against.
 */
public class MotorolaModelQuirk implements DeviceQuirk {
    public static final HashSet modelNames = new HashSet(Arrays.asList("SM-A520W", "MOTOG3"));
}
