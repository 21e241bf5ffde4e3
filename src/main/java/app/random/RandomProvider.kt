package app.random

/**
 * Base of the random providers: each hands out the java.util.Random to draw from.
 */
abstract class RandomProvider {
	/**
	 * Abstract; each subclass decides which Random instance it hands out.
	 */
	abstract val random: java.util.Random
}
