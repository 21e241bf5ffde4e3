package app.ui.lifecycle

/**
 * Holds lifecycle callbacks; onCallbacksChanged is the hook to run after the set changes.
 */
class CallbackRegistry(val onCallbacksChanged: Runnable) {
    /**
     * Copy-on-write list: a removal never disturbs an iteration already in progress.
     */
    val callbacks = java.util.concurrent.CopyOnWriteArrayList<LifecycleCallback>()

    fun removeCallback(callback: LifecycleCallback) {
        callbacks.remove(callback)
    }
}
