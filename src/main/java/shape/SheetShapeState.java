package shape;

/**
 * Stands in for MaterialShapeDrawable's state: the corner interpolation.
 */
public final class SheetShapeState {
    /**
     * Public and mutable. After writing it, set the drawable's dirty flag.
     */
    public float interpolation;
}
