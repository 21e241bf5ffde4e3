package app.functions;

// Stand-in for the RTSP server library's server (RootEncoder, not on Maven Central)
// that ServerCallback reports through; only the members it uses.
public class ServerController {
    public Listener listener;

    public interface Listener {
        void onConnectionFailed(String reason);
    }
}
