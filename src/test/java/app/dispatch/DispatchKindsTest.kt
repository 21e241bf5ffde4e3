package app.dispatch

import android.content.Context
import android.os.Looper
import app.audio.RecordingConfig
import app.audio.RecordingMode
import app.functions.CapturingFunction
import app.functions.DispatchFunction
import app.settings.AppPreferences
import audio.SharedAudioBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import recording.AudioRecordingManager
import speech.DeepgramConnectionManager

/** The app's own dispatcher kinds the voice jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class DispatchKindsTest {

    @Test
    fun streamingFromTheBufferReportsChunkLevelsAndEndsAtItsSampleBudget() {
        val recorder = AudioRecordingManager(DeepgramConnectionManager())
        val buffer = SharedAudioBuffer()
        // Two seconds at half scale; the budget is one second, 50 chunks of 320 samples.
        buffer.write(ShortArray(32000) { 16384 }, 32000)
        recorder.sharedBuffer = buffer
        recorder.isRecording = true
        val levels = mutableListOf<Float>()
        val results = mutableListOf<String>()
        recorder.onAudioLevel = { levels.add(it) }
        recorder.onResult = { results.add(it) }

        SwitchRunnable(recorder, 22, RecordingConfig(RecordingMode.MANUAL, 1, 1.0f, false, true)).run()
        shadowOf(Looper.getMainLooper()).idle()

        // 50 chunks of 320 samples make the 16000-sample budget, so the second half of the buffer
        // is never read.
        assertEquals(50, levels.size)
        assertEquals(0.5f, levels[0], 0.001f)
        // The run ends with exactly one result, and it is an empty string.
        assertEquals(listOf(""), results)
        assertFalse(recorder.isRecording)
    }

    @Test
    fun aDeepgramErrorMarksTheStreamDownAndReachesTheConnectCallbackOnTheMainThread() {
        val manager = DeepgramConnectionManager()
        val errors = mutableListOf<String>()
        manager.isConnected = true
        manager.onConnectionError = { errors.add(it ?: "") }

        // isConnected is cleared on the calling thread, while the error callback is posted to the
        // main looper.
        CapturingFunction(6, manager).invoke("socket closed")

        assertFalse(manager.isConnected)
        // Nothing reaches the callback until the main looper runs.
        assertEquals(emptyList<String>(), errors)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("socket closed"), errors)
    }

    @Test
    fun theSampleRecordersCountdownIsToastedOnlyWhenDiagnosticToastsAreOn() {
        val context = RuntimeEnvironment.getApplication()
        // The same preferences file the app reads. It is set on AppPreferences directly, so
        // "toasts_enabled" below is read from it.
        val prefs = context.getSharedPreferences("dashie_lite_prefs", Context.MODE_PRIVATE)
        AppPreferences.preferences = prefs
        AppPreferences.context = context

        DispatchFunction(4).invoke(2)
        shadowOf(Looper.getMainLooper()).idle()
        // With "toasts_enabled" absent, the countdown shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast())

        // commit() writes synchronously, so the next invoke already sees the flag.
        prefs.edit().putBoolean("toasts_enabled", true).commit()
        DispatchFunction(4).invoke(2)
        shadowOf(Looper.getMainLooper()).idle()
        // The argument 2 is the seconds left shown in the countdown text.
        assertEquals("Recording... 2s", ShadowToast.getTextOfLatestToast())
    }
}
