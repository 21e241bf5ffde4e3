package app.coroutines

import state.Handle

interface SuspendingOperation {
    suspend fun execute(handle: Handle?): Any?
}
