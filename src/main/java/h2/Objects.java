package h2;

import java.util.Objects;

/**
 * Stands in for play-services' Objects helper: f is equal.
 */
public final class s_2 {
    public static boolean f(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
