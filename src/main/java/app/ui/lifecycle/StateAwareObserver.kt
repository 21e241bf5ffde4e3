/*
 * Adds its observer to the registry's callback list when the lifecycle reaches the given state and
 * takes it out when the lifecycle drops below it, running the registry's change callback after
 * each add or remove.
 */
package app.ui.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class StateAwareObserver(
    val holder: CallbackRegistry,
    val state: Lifecycle.State,
    val observer: LifecycleCallback,
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        val callback: Runnable = holder.onCallbacksChanged
        val callbacks = holder.callbacks

        // For STARTED, enter is ON_START and exit is ON_STOP.
        val enterEvent = Lifecycle.Event.upTo(state)

        if (event == enterEvent) {
            callbacks.add(observer)
            callback.run()
            return
        }

        // This check runs before the exit check, so for CREATED, whose exit event is ON_DESTROY,
        // the change callback is not run here.
        if (event == Lifecycle.Event.ON_DESTROY) {
            holder.removeCallback(observer)
            return
        }

        val exitEvent = Lifecycle.Event.downFrom(state)

        if (event == exitEvent) {
            callbacks.remove(observer)
            callback.run()
        }
    }
}
