package app.coroutine;

import app.network.Config;

// Stand-in for the UDP client that app.functions.CapturingFunction kind 9 configures
// (its ktor socket options); only the member it reads.
public class UdpClient {
    public Config mode;
}
