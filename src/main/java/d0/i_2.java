/*
 * Final class with no fields that overrides equals, hashCode and toString; equals returns false
 * for any argument that is not an i_2, including null.
 */
package d0;

public final class i_2 {
    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof i_2) {
            throw null;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        throw null;
    }

    @Override // java.lang.Object
    public final String toString() {
        throw null;
    }
}
