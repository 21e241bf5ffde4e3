package app.audio

/** How a recording ends: streamed to speech to text, or stopped by the user. */
enum class RecordingMode {
    /**
     * SttModeTask maps the page's mode 1 to this.
     */
    STREAMING,
    MANUAL,
}
