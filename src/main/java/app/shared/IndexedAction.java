package app.shared;

/**
 * An action selected by its index.
 */
public final class IndexedAction {
    /**
     * Fixed at construction; the object carries nothing else.
     */
    public final int index;

    public IndexedAction(int index) {
        this.index = index;
    }
}
