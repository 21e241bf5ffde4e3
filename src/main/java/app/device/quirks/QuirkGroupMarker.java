package app.device.quirks;

import quirk.DeviceQuirk;

/**
 * Memberless sub-interface of DeviceQuirk that adds nothing of its own.
 */
public interface QuirkGroupMarker extends DeviceQuirk {

}
