package h2;

/**
 * Stands in for play-services' ClientSettings, with the optional session id under its R8 name f.
 */
public final class c_2 {
    public Integer f;
}
