package app.text;

import java.lang.ref.WeakReference;

/**
 * Stands in for Material's TextDrawableHelper: the text-width dirty flag and its delegate.
 */
public final class TextLayoutState {
    public boolean dirty;
    /**
     * Weak, so the delegate can be collected; get() may return null.
     */
    public WeakReference<TextLayoutCallback> callbackReference = new WeakReference<>(null);
}
