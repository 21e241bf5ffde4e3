package v2;

/**
 * Stands in for play-services' SignInOptions (signin.internal), the options of SignInClientFactory kind 3.
 */
public final class a_2 {
}
