/*
 * Yields chars from start toward end in steps of step; an empty range begins with next set to last
 * and hasNext false.
 */
package app.range

class CharProgressionIterator(start: Char, end: Char, private val step: Int) :
	Iterator<Char> {
	private val last: Int = end.code
	private var hasNext: Boolean = if (step > 0) start.compareTo(end) <= 0 else
		start.compareTo(end) >= 0
	private var next = if (hasNext) start.code else last

	override fun hasNext(): Boolean = hasNext

	override fun next(): Char {
		val value = next
		// Reaching last returns it once and clears hasNext; any later call throws.
		if (value == last) {
			if (!hasNext) throw NoSuchElementException()
			hasNext = false
		} else {
			next += step
		}
		return value.toChar()
	}
}
