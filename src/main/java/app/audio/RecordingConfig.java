/*
 * Immutable value holding recording settings: a mode, a maximum duration in whole seconds, a
 * silence threshold in fractional seconds, and flags for restarting the wake word and for
 * streaming speech-to-text. equals and hashCode cover the same five fields, so two configs built
 * with equal arguments are interchangeable as map keys.
 */
package app.audio;

public final class RecordingConfig {
    public final boolean autoRestartWakeWord;
    public final RecordingMode mode;
    public final int maxDurationSeconds;
    public final float silenceThresholdSeconds;
    public final boolean useStreamingSTT;

    public RecordingConfig(RecordingMode mode, int maxDurationSeconds, float silenceThresholdSeconds, boolean autoRestartWakeWord, boolean useStreamingSTT) {
        this.mode = mode;
        this.maxDurationSeconds = maxDurationSeconds;
        this.silenceThresholdSeconds = silenceThresholdSeconds;
        this.autoRestartWakeWord = autoRestartWakeWord;
        this.useStreamingSTT = useStreamingSTT;
    }

    static {
        new RecordingConfig(RecordingMode.STREAMING, 5, 1.0f, true, true);
        new RecordingConfig(RecordingMode.MANUAL, 10, 1.0f, false, true);
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecordingConfig)) {
            return false;
        }
        RecordingConfig recordingConfig = (RecordingConfig) other;
        // Float.compare is used instead of ==, so two NaN thresholds count as equal and 0.0f
        // differs from -0.0f, matching Float.hashCode.
        return this.mode == recordingConfig.mode && this.maxDurationSeconds == recordingConfig.maxDurationSeconds && Float.compare(this.silenceThresholdSeconds, recordingConfig.silenceThresholdSeconds) == 0 && this.autoRestartWakeWord == recordingConfig.autoRestartWakeWord && this.useStreamingSTT == recordingConfig.useStreamingSTT;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The fields are folded in constructor order with multiplier 31. A null mode makes
        // hashCode throw NullPointerException, while equals compares mode with == and accepts it.
        int hashCode = this.mode.hashCode() * 31;
        int b = (hashCode + Integer.hashCode(this.maxDurationSeconds)) * 31;
        int hashCode2 = Float.hashCode(this.silenceThresholdSeconds);
        int i = (b + hashCode2) * 31;
        int hashCode3 = Boolean.hashCode(this.autoRestartWakeWord);
        return Boolean.hashCode(this.useStreamingSTT) + ((i + hashCode3) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        // The silence threshold prints in float form, e.g. 1.0 rather than 1.
        return "RecordingConfig(mode=" + this.mode + ", maxDurationSeconds=" + this.maxDurationSeconds + ", silenceThresholdSeconds=" + this.silenceThresholdSeconds + ", autoRestartWakeWord=" + this.autoRestartWakeWord + ", useStreamingSTT=" + this.useStreamingSTT + ")";
    }
}
