package app.coroutines

interface SuspendingService {
    suspend fun load(): Any?

    suspend fun process(input: Any?): Any?
}
