package detection;

import textdirection.DirectionAlgorithm;

/**
 * The direction algorithm of the given kind.
 */
public final class DirectionDetector implements DirectionAlgorithm {
    /**
     * Fixed at construction; the kind selects which algorithm this is.
     */
    public final int kind;

    public DirectionDetector(int kind) {
        this.kind = kind;
    }
}
