package h2;

/**
 * Stands in for play-services' Objects helper.
 */
public final class Objects {
    public static boolean equal(Object a, Object b) {
        // True when both are null; otherwise a.equals(b) decides.
        return java.util.Objects.equals(a, b);
    }
}
