package app.ui.lifecycle

/**
 * A callback kept registered while its lifecycle is in a given state.
 */
interface LifecycleCallback
