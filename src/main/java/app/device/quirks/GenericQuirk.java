package app.device.quirks;

import quirk.DeviceQuirk;

/**
 * Memberless quirk marker that DeviceWorkarounds adds for every device.
 */
public class GenericQuirk implements DeviceQuirk
{
}
