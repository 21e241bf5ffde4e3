package callbacks

/** Stands in for CameraX's scheduled camera reopen that TaskRunner type 5 runs: whether it was cancelled, and the session it belongs to. */
interface ScheduledReopen {
    val cancelled: Boolean
    /**
     * Typed Any, so callers must cast to reach the session.
     */
    val owner: Any
}
