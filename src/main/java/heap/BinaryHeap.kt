/*
 * Keeps HeapNode objects in a min-heap, smallest node at slot 0, in an array that starts at four
 * slots and doubles when full. Each node records its holder and slot, and swap keeps that slot
 * current so removeAt can take a node from any position. The element count sits in a volatile
 * field read and written through sizeUpdater.
 */
package heap

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import scheduling.HeapNode
import scheduling.HeapOwner

/**
 * This data structure is a binary heap implemented with a resizable array.
 */
open class BinaryHeap : HeapOwner {
    var heap: Array<HeapNode?>? = null
    @Volatile
    private var `_size$volatile` = 0

    companion object {
        @JvmField
        val sizeUpdater: AtomicIntegerFieldUpdater<BinaryHeap> = AtomicIntegerFieldUpdater.newUpdater(
            BinaryHeap::class.java, "_size\$volatile"
        )
    }

    fun add(p: HeapNode) {
        p.holder = this
        var a = heap
        if (a == null) {
            a = arrayOfNulls<HeapNode>(4)
            heap = a
        } else if (sizeUpdater[this] >= a.size) {
            // Doubling when size reaches capacity, e.g. 4 slots become 8, keeps the write at index
            // last in bounds.
            a = a.copyOf(sizeUpdater[this] * 2)
            heap = a
        }
        val last = sizeUpdater[this]
        sizeUpdater[this] = last + 1
        a[last] = p
        p.index = last
        siftUp(last)
    }

    fun removeAt(i: Int): HeapNode {
        @Suppress("NAME_SHADOWING") var i = i
        val a = heap!!
        sizeUpdater[this] = sizeUpdater[this] - 1
        if (i < sizeUpdater[this]) {
            // E.g. size 5, i 1: size drops to 4, the last node moves to slot 1 and the removed
            // node to slot 4.
            swap(i, sizeUpdater[this])
            val j = (i - 1) / 2
            // The moved node either rises past smaller parents or sinks below larger children,
            // never both.
            if (i > 0 && a[i]!! < a[j]!!) {
                swap(i, j)
                siftUp(j)
            } else {
                while (true) {
                    var k = 2 * i + 1
                    if (k >= sizeUpdater[this]) break
                    val a1 = heap!!
                    if (k + 1 < sizeUpdater[this] && a1[k + 1]!! < a1[k]!!) {
                        k++
                    }
                    if (a1[i]!! <= a1[k]!!) {
                        break
                    }
                    swap(i, k)
                    i = k
                }
            }
        }
        // The removed node now sits just past the live heap; its holder and index are reset.
        val p = a[sizeUpdater[this]]
        p!!.holder = null
        p.index = -1
        a[sizeUpdater[this]] = null
        return p
    }

    fun siftUp(i: Int) {
        var i = i
        while (i > 0) {
            val a = heap!!
            val j = (i - 1) / 2
            if (a[j]!! <= a[i]!!) {
                break
            }
            swap(i, j)
            i = j
        }
    }

    fun swap(i: Int, j: Int) {
        val a = heap!!
        val p = a[j]
        val p2 = a[i]
        a[i] = p
        a[j] = p2
        p!!.index = i
        p2!!.index = j
    }
}
