package f2;

/**
 * Stands in for play-services' GoogleApiClient.ConnectionCallbacks.
 */
public interface ConnectionCallbacks {
}
