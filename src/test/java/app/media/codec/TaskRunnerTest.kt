package app.media.codec

import audio.SharedAudioBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ToneSpeech
import wakeword.Detector
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** TaskRunner type 0, the wake-word detection loop the detector runs. */
@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {

    @Test
    fun detectionLoopReportsErrorsKeepsPollingAndHearsTheWakeWord() {
        val buffer = SharedAudioBuffer()
        val events = LinkedBlockingQueue<String>()
        val beats = LinkedBlockingQueue<Long>()
        val detector = Detector(RuntimeEnvironment.getApplication()).apply {
            setAudioBuffer(buffer)
            onWakeWordError = { events.add(it) }
            onWakeWordDetected = { _, position -> events.add("wake at $position") }
            // The first two heartbeats throw, giving two error events. Later beats pass, so
            // detection carries on.
            onHeartbeat = { _, _ -> beats.add(System.nanoTime()); if (beats.size <= 2) throw IllegalStateException("boom") }
        }
        assertTrue(detector.initialize())
        detector.start()
        try {
            assertEquals("Detection error: boom", events.poll(5, TimeUnit.SECONDS))
            // A failed pass waits its 100 ms like the others: the ten hops to the next heartbeat take a second.
            val failedAt = beats.poll(5, TimeUnit.SECONDS)!!
            // Ten hops of 100 ms make 1,000,000,000 ns; the bound allows 5 ms of timer slack.
            assertTrue(beats.poll(5, TimeUnit.SECONDS)!! - failedAt >= 995_000_000L)
            assertEquals("Detection error: boom", events.poll(5, TimeUnit.SECONDS))
            // The wake word is generated at the buffer's own sample rate.
            val wake = ToneSpeech.wakeWord(SharedAudioBuffer.SAMPLE_RATE)
            buffer.write(wake, wake.size)
            // The buffer held nothing before, so the detection position equals the number of
            // samples written.
            assertEquals("wake at ${wake.size}", events.poll(5, TimeUnit.SECONDS))
        } finally {
            // Stopped in finally so the detection thread does not outlive a failed assertion.
            detector.stop()
        }
    }
}
