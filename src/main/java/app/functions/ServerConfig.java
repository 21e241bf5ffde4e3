package app.functions;

// Stand-in for the RTSP server library's server configuration that ServerCallback's
// constructors take (RootEncoder, not on Maven Central).
public class ServerConfig {
}
