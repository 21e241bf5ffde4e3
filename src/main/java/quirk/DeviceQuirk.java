package quirk;

/**
 * A known device problem that code can look up and work around.
 */
public interface DeviceQuirk {
}
