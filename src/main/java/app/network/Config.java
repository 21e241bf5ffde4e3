package app.network;

// Stand-in for the UDP client's mode that app.functions.CapturingFunction kind 9 compares.
public enum Config {
    /**
     * The only constant, so a value of this type is BROADCAST or null.
     */
    BROADCAST
}
