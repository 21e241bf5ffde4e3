package textdirection;

/**
 * How the direction of a text is worked out.
 */
public interface DirectionAlgorithm {
}
