package app.audio.util

/** Stands in for RootEncoder's main-thread lambda: runs the action that postToMain hands on. */
class MainThreadAction(val action: () -> Unit, val kind: Int) : Runnable {
    /**
     * Runs the action on whatever thread calls run; kind is not read here.
     */
    override fun run() = action()
}

/** Stands in for RootEncoder's buffer region: [start, end). */
class Span(val start: Int, val end: Int)

/** Stands in for RootEncoder's BitrateChecker: told each new rate. */
fun interface BitrateChecker {
    fun onNewBitrate(bitrate: Long)
}

/** Stands in for RootEncoder's rate lambda: hands the meter's current rate to its callback. */
internal class RateUpdate(val kind: Int, val meter: ThroughputMeter) : () -> Unit {
    /**
     * Reads the meter's rate when invoked, not when this object was made.
     */
    override fun invoke() = meter.callback.onNewBitrate(meter.currentRate)
}
