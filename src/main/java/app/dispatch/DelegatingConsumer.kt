/*
 * Acts as a Consumer whose accept behaviour is fixed by mode. Mode 0 forwards the value to a
 * delegate Consumer. Mode 1 forwards a result to the delegate's K. Any other mode uses delegate as
 * a key into the shared map e0.e_2.d: it takes that key's callback list out under the e0.e_2.c
 * lock, then passes the result to each callback.
 */
package app.dispatch

import androidx.core.util.Consumer
import java.util.ArrayList

class DelegatingConsumer : Consumer<Any?> {
    val mode: Int
    var delegate: Any? = null

    /**
     * delegate starts as null, so mode 0 throws IllegalStateException until delegate is assigned.
     */
    constructor() {
        this.mode = 0
    }

    constructor(mode: Int, delegate: Any?) {
        this.mode = mode
        this.delegate = delegate
    }

    override fun accept(o: Any?) {
        when (mode) {
            0 -> {
                checkNotNull(delegate as Consumer<Any?>?) { "Listener is not set." }
                (delegate as Consumer<Any?>).accept(o)
            }
            1 -> {
                // A null result is replaced with e0.d_2(-3), so K never receives null.
                val result = o as e0.d_2?
                val newResult = if (result == null) e0.d_2(-3) else result
                (delegate as E0.e_2).K(newResult)
            }
            else -> {
                val result = o as e0.d_2?
                val lock = e0.e_2.c
                // Take and clear the pending callbacks for this key under the lock
                val callbacks = synchronized(lock) {
                    val map = e0.e_2.d
                    // With no list for the key, accept returns without calling anything. Because
                    // the list is removed under the lock, a second call for the same key finds
                    // nothing.
                    val pending = map.get(delegate as String) as ArrayList<*>? ?: return
                    map.remove(delegate as String)
                    pending
                }
                // The callbacks run after the lock is released, so none of them holds it while it
                // executes.
                for (i in 0 until callbacks.size) {
                    (callbacks[i] as Consumer<Any?>).accept(result)
                }
            }
        }
    }
}
