package jobs

/** Stands in for the library job TaskRunner type 16 runs for its owner (a session.Gate). */
interface Job {
    /**
     * Typed Any, so callers cast it to the owner type they expect.
     */
    val owner: Any
}
