package app.work

interface SuspendTask {
    /**
     * Callable only from a coroutine; the result type is left to the caller.
     */
    suspend fun execute(): Any?
}
