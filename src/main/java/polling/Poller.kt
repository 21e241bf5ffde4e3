package polling

/** Stands in for the library poller that TaskRunner type 4 polls. */
interface Poller {
    /**
     * Called once for each poll.
     */
    fun poll()
}

/** Stands in for the binder handed with a poller to TaskRunner's two-argument constructor. */
interface Binder

/** Stands in for the library worker that TaskRunner type 3 runs. */
interface Worker {
    fun work()
}
