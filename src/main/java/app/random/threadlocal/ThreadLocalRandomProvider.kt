/*
 * Each read of random returns the calling thread's ThreadLocalRandom, so no Random is shared
 * between threads.
 */
package app.random.threadlocal

import app.random.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomProvider() {
	override val random: Random
		get() = ThreadLocalRandom.current()
}
