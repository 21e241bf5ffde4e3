package wakeword

/** Whether a wake word starts a recording at once, and for how many seconds at most. */
data class AutoRecordConfig(val isEnabled: Boolean, val maxDurationSeconds: Int) {
    companion object {
        @JvmField
        val DEFAULT = AutoRecordConfig(true, 5)
    }
}
