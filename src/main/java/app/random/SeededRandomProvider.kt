/*
 * Each read of random returns the Random held by seedHolder, a ThreadLocalHolder created with 1.
 */
package app.random

import java.util.Random

class SeededRandomProvider : RandomProvider() {
	private val seedHolder: ThreadLocalHolder<Random> = ThreadLocalHolder(1)
	override val random: Random
		get() = seedHolder.get()
}
