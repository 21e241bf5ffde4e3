package scheduling

/**
 * The heap a node belongs to.
 */
interface HeapOwner
