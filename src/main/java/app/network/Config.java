package app.network;

// Stand-in (smallest type) for the UDP client's mode that app.functions.CapturingFunction kind 9 compares.
public enum Config {
    BROADCAST
}
