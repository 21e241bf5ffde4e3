package wakeword

/** Stands in for the library callback that TaskRunner type 10 delivers. */
interface WakeCallback {
    fun deliver()
}
