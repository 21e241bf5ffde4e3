package h2;

/**
 * Stands in for the play-services client options that SignInClientFactory kind 2 builds with.
 */
public final class k_2 {
}
