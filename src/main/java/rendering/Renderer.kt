package rendering

/** Stands in for the library renderer whose pending frame TaskRunner type 13 submits. */
interface Renderer {
    val lock: Any
    /**
     * Both pending slots are nullable and mutable, so a caller can clear one after it is used.
     */
    var pendingRequest: Any?
    var pendingFrame: Any?

    fun submit(frame: Any)
}

/** Stands in for the library pipeline that TaskRunner type 14 drains. */
interface Pipeline {
    fun drain()
}
