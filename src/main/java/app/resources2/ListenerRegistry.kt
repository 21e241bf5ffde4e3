/*
 * Holds a copy-on-write listener list and a tagged payload. The MainActivity constructor sets kind
 * 0 and enabled true, and the DismissListener constructor sets kind 1 and enabled false. The
 * primary constructor leaves kind 0 with a null payload.
 */
package app.resources2

import app.listeners.DismissListener
import com.qualario.Dashie.MainActivity
import java.util.concurrent.CopyOnWriteArrayList

class ListenerRegistry(
    enabled: Boolean
) {
    var kind = 0
    var payload: Any? = null

    val listeners: CopyOnWriteArrayList<*>

    var function: (() -> Unit)? = null
    var enabled = false

    init {
        // init runs before the bodies of the secondary constructors, so those bodies set kind and
        // payload after enabled is assigned.
        this.enabled = enabled

        this.listeners = CopyOnWriteArrayList<Any?>()
    }
    constructor(dismissListener: DismissListener) : this(false) {
        this.kind = 1
        this.payload = dismissListener
    }
    constructor(activity: MainActivity) : this(true) {
        this.kind = 0
        this.payload = activity
    }
}
