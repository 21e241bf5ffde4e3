package session

/** Stands in for CameraX's camera session state machine, which TaskRunner types 5 and 15 drive. */
interface Machine {
    val state: Int

    fun reopen(force: Boolean)

    fun release(force: Boolean)
}

/** Stands in for the CameraX camera whose machine TaskRunner type 5 reopens or releases. */
interface Session {
    val machine: Machine

    fun isOpen(): Boolean
}

/** Stands in for a pending CameraX release that TaskRunner type 15 completes in state 2. */
interface Pending {
    val machine: Machine
}

/** Stands in for the CameraX gate that TaskRunner type 16 shuts down in state 4. */
interface Gate {
    val state: Int

    fun shutdown()
}

/** Stands in for the library channel whose messages TaskRunner type 6 dispatches. */
interface Channel {
    fun dispatch()
}

/** Stands in for the library state callback TaskRunner types 7 and 8 notify. */
interface Callback {
    /**
     * Both methods receive the callback to notify as an argument.
     */
    fun onReady(callback: Callback)

    fun onActive(callback: Callback)
}

/** Stands in for the library notifier whose pending events TaskRunner type 9 sends. */
interface Notifier {
    fun dispatchPending()

    companion object {
        // @JvmStatic lets Java call Notifier.dispatchPending(n) without going through Companion.
        @JvmStatic
        fun dispatchPending(notifier: Notifier) = notifier.dispatchPending()
    }
}

/** Stands in for R8's unboxed-enum ordinal(): an unboxed enum value is its ordinal plus one. */
object Ordinals {
    /**
     * For example, value 3 gives ordinal 2.
     */
    @JvmStatic
    fun of(value: Int): Int = value - 1
}
