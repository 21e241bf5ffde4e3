package g2;

/**
 * Stands in for play-services' internal ConnectionCallbacks and OnConnectionFailedListener (R8-merged).
 */
public interface l_2 {
}
