package h2;

/**
 * Stands in for play-services' ClientSettings, with its optional session id.
 */
public final class ClientSettings {
    /**
     * Boxed so that null can mean no session id was given.
     */
    public Integer sessionId;
}
