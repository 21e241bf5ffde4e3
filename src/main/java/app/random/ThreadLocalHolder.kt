package app.random

/**
 * Per-thread value; kind 1 starts each thread with its own java.util.Random.
 */
class ThreadLocalHolder<T>(private val kind: Int) : ThreadLocal<T>() {
	/**
	 * The cast is unchecked: T must be a supertype of java.util.Random, or get() callers fail.
	 */
	@Suppress("UNCHECKED_CAST")
	override fun initialValue(): T = java.util.Random() as T
}
