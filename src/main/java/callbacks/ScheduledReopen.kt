package callbacks

/** Stands in for the library callback TaskRunner type 5 checks: done, and the session it belongs to. */
interface ScriptResultCallback {
    val done: Boolean
    val owner: Any
}
