/*
 * An inclusive char range whose equals and hashCode treat every empty range as the same value.
 */
package app.range

class CharRange(start: Char, endInclusive: Char) : CharProgression(start, endInclusive) {
	override fun equals(other: Any?): Boolean =
		other is CharRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)

	override fun hashCode(): Int =
		if (isEmpty()) -1 else 31 * first.code + last.code

	override fun toString(): String = "$first..$last"

	companion object {
		/**
		 * Start is above end, so EMPTY holds no chars.
		 */
		val EMPTY = CharRange('\u0001', '\u0000')
	}
}
