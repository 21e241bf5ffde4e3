package f2;

/**
 * Stands in for play-services' GoogleApiClient.OnConnectionFailedListener.
 */
public interface OnConnectionFailedListener {
}
