package app.device.quirks;

import quirk.DeviceQuirk;

/**
 * Memberless quirk marker that is added only for two listed brand and model pairs.
 */
public final class HuaweiHonorQuirk implements DeviceQuirk {
}
