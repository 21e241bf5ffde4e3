/*
 * Presents an array of enum constants as a read-only list, answering membership and position from
 * each constant's ordinal instead of scanning.
 */
package enums

import java.io.Serializable

class EnumEntriesList(private val entries: Array<Enum<*>>) : AbstractList<Enum<*>>(), Serializable {
    override val size: Int
        get() = entries.size

    override fun get(index: Int): Enum<*> {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun contains(element: Enum<*>): Boolean {
        val ordinal = element.ordinal
        // The identity check rejects a constant of another enum whose ordinal falls in range;
        // ordinal 2 matches only if entries[2] is that same object.
        return ordinal >= 0 && ordinal < entries.size && entries[ordinal] === element
    }

    override fun indexOf(element: Enum<*>): Int {
        val ordinal = element.ordinal
        if (ordinal < 0 || ordinal >= entries.size || entries[ordinal] !== element) return -1
        return ordinal
    }

    override fun lastIndexOf(element: Enum<*>): Int = indexOf(element)
}
