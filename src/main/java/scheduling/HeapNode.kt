package scheduling

/**
 * A heap entry that knows the heap holding it and its slot there.
 */
interface HeapNode : Comparable<HeapNode> {
    /**
     * Nullable, since a node can exist outside any heap.
     */
    var holder: HeapOwner?
    var index: Int
}
