package Q2;

/**
 * Stands in for play-services' Api.ClientKey (R8-merged with other small classes; kind says which).
 */
public final class e_2 {
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }
}
