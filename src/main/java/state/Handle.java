package state;

/**
 * What a suspending operation works on.
 */
public interface Handle {
}
