package app.audio

import android.os.Looper
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import recording.AudioRecordingManager
import speech.DeepgramConnectionManager

/** How the Deepgram events of one recording become its transcript and end it. */
@RunWith(RobolectricTestRunner::class)
class TranscriptRulesTest {
    private val manager = AudioRecordingManager(DeepgramConnectionManager()).apply { isRecording = true }
    private val buffer = StringBuilder()
    /**
     * Holds the partial the callbacks share, so the test can read it after each call.
     */
    private val partial = Ref.ObjectRef<String>().apply { element = "" }
    private val onPartial = TranscriptCallback.Messages(manager, buffer, partial)
    private val onFinal = TranscriptCallback.Utterance(manager, buffer, partial)

    @Test
    fun aOneWordCommandEndsTheRecordingAsItsWholeResult() {
        onFinal("turn on")
        // A one-word partial after a final replaces the whole buffer with that word and stops the
        // recording.
        onPartial("Cancel")
        assertEquals("Cancel", buffer.toString())
        assertFalse(manager.isRecording)

        manager.isRecording = true
        buffer.setLength(0)
        onFinal("next")
        // A one-word final keeps its trailing space.
        assertEquals("next ", buffer.toString())
        assertFalse(manager.isRecording)
    }

    @Test
    fun aPartialEndsTheRecordingOnlyOnceItHeldStillForOneAndAHalfSeconds() {
        onPartial("")
        // Empty partials never end a recording.
        onPartial("")
        assertTrue(manager.isRecording)
        onPartial("turn on the")
        // These differ only in case and trailing space, so the text still counts as unchanged.
        onPartial("Turn on the ")
        assertTrue(manager.isRecording)
        // Moves the steady start back 1500 ms instead of waiting.
        manager.steadySince -= 1500
        onPartial("turn on the")
        assertFalse(manager.isRecording)
        assertEquals("turn on the", buffer.toString())
    }

    @Test
    fun finalsJoinInOrderAndTakeThePartialsPlace() {
        onPartial("turn on")
        onFinal("turn on")
        onFinal("the light")
        assertEquals("turn on the light ", buffer.toString())
        // A final clears the pending partial.
        assertEquals("", partial.element)
        assertTrue(manager.finalSeen && manager.isRecording)
    }

    @Test
    fun silenceEndsTheRecordingOnlyAfterSomethingWasSaid() {
        val speechFinal = TranscriptCallback.SpeechFinal(manager, buffer, partial)
        val utteranceEnd = UtteranceEndCallback(manager, buffer, partial)
        speechFinal("")
        utteranceEnd()
        // Before anything was said, neither silence event ends the recording.
        assertTrue(manager.isRecording)
        onPartial("lights")
        speechFinal("")
        assertFalse(manager.isRecording)

        manager.isRecording = true
        // Once speech was heard, utteranceEnd ends the recording too.
        utteranceEnd()
        assertFalse(manager.isRecording)
    }

    @Test
    fun aDeepgramErrorReachesTheRecordersErrorCallback() {
        val errors = mutableListOf<String>()
        manager.onError = { errors.add(it) }
        TranscriptCallback.Error(manager)("socket closed")
        ErrorCallback(manager)("timeout")
        // Errors are posted to the main looper; idle runs them before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Streaming STT error: socket closed", "Streaming STT error: timeout"), errors)
    }
}
