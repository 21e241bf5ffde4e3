package app.voice

import android.Manifest
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import app.bridge.JsBridge
import capture.StreamingClient
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.StandInHooks
import com.qualario.Dashie.halite.HalitePreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import standin.DeepgramStandIn
import standin.ToneSpeech
import standin.WavMicrophone
import java.io.File
import java.time.Duration
import java.util.Locale

/** The page's voice jobs, each from a JsBridge call through the activity's VoiceCoordinator. */
@RunWith(RobolectricTestRunner::class)
class VoiceCoordinatorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mic = File.createTempFile("mic", ".wav")
    private val deepgram = DeepgramStandIn(0)
    private lateinit var activity: MainActivity
    private lateinit var bridge: JsBridge
    private val js = mutableListOf<String>()

    @Before
    fun setUp() {
        HalitePreferences(app).apply {
            haUrl = "http://127.0.0.1:8123/lovelace/0"
            isSetupComplete = true
            betaWelcomeShown = true
        }
        StandInHooks.install()
        System.setProperty(WavMicrophone.SETTING, mic.path)
        System.setProperty(StreamingClient.URL_SETTING, deepgram.url())
        // Listening and capture need the microphone permission.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Here the bridge is found by type among the registered interfaces. single() fails if
        // none, or more than one, is a JsBridge.
        val interfaces = ReflectionHelpers.getField<Map<String, Any>>(shadowOf(activity.webView) as ShadowWebView, "javascriptInterfaces")
        bridge = interfaces.values.filterIsInstance<JsBridge>().single()
    }

    @After
    fun tearDown() {
        activity.voiceCoordinator?.shutdown()
        deepgram.close()
        System.clearProperty(WavMicrophone.SETTING)
        System.clearProperty(StreamingClient.URL_SETTING)
        mic.delete()
    }

    private fun say(vararg parts: ShortArray) =
        WavMicrophone.writeWav(mic, ToneSpeech.concat(*parts, ToneSpeech.silence(2000, 16000)), 16000)

    /** Runs the main looper until [until] holds, keeping every script the page was given. */
    private fun pump(until: () -> Boolean) {
        // Gives up after 20 s without failing, so every test asserts again after pumping.
        val end = System.currentTimeMillis() + 20_000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // lastEvaluatedJavascript only holds the latest script, so each new one is copied out
            // as it appears. A script repeated back to back is kept once.
            shadowOf(activity.webView).lastEvaluatedJavascript?.let { if (js.lastOrNull() != it) js.add(it) }
            Thread.sleep(10)
        }
    }

    private fun pageGot(fragment: String) = js.any { fragment in it }

    @Test
    fun speakUsesRateAndPitchAndStopSpeakingStops() {
        val engine = activity.voiceCoordinator!!.tts.textToSpeech!!
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        shadowOf(engine).onInitListener.onInit(TextToSpeech.SUCCESS)
        bridge.speakWithParams("good morning", 1.5f, 0.8f)
        pump { shadowOf(engine).lastSpokenText != null }
        assertEquals("good morning", shadowOf(engine).lastSpokenText)
        val params = ReflectionHelpers.getField<Bundle>(engine, "mParams")
        // The 0.8 passed third becomes a rate of 80, and the 1.5 passed second a pitch of 150,
        // each times 100. mParams is TextToSpeech's private field, read by reflection.
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE))
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH))
        bridge.stopSpeaking()
        pump { shadowOf(engine).isStopped }
        assertTrue(shadowOf(engine).isStopped)
    }

    @Test
    fun listenStreamsToDeepgramAndHandsTheTextToThePage() {
        bridge.startListening()
        pump { bridge.isListening() }
        say(ToneSpeech.silence(300, 16000), ToneSpeech.speak("turn on the light", 16000))
        // A single result reaches the page as this call and ends listening.
        pump { pageGot("onDashieSpeechResult('turn on the light')") }
        assertTrue(pageGot("onDashieSpeechResult('turn on the light')"))
        assertFalse(bridge.isListening())
    }

    @Test
    fun listenWithStreamingOffUsesAndroidsRecognizer() {
        bridge.setStreamingSTT(false)
        pump { !bridge.isStreamingSTT() }
        bridge.startListening()
        pump { ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null }
        val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("lights off")) }
        // Robolectric's recognizer hears nothing, so the result is fed to it by hand.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
        pump { pageGot("onDashieSpeechResult('lights off')") }
        assertTrue(pageGot("onDashieSpeechResult('lights off')"))
    }

    @Test
    fun cloudCaptureStreamsWithStreamingOffAndStopsAtThePagesMaximumLength() {
        bridge.setStreamingSTT(false)
        pump { !bridge.isStreamingSTT() }
        val start = System.currentTimeMillis()
        bridge.startCloudSTTCapture(1, 0.5f)
        pump { bridge.isListening() }
        assertTrue(bridge.isListening())
        // Silence: one second of audio, not the six-second wait for speech
        pump { !bridge.isListening() }
        // 4500 ms leaves room for the one-second capture plus startup, yet is well under the
        // six-second wait.
        assertTrue(System.currentTimeMillis() - start < 4500)
    }

    @Test
    fun wakeWordFromThePageRecordsTheCommandThenListensAgain() {
        bridge.setLiveSampleCollectionEnabled(true)
        bridge.setWakeWordThreshold(0.5f)
        bridge.startWakeWordDetection()
        pump { bridge.isWakeWordActive() }
        // The heartbeat carries a score of 0.0 and the 0.5 threshold set above.
        pump { pageGot("onDashieWakeWordHeartbeat(0.0, 0.5)") }
        assertTrue(pageGot("onDashieWakeWordHeartbeat(0.0, 0.5)"))
        // The wake tone, a pause, then the command, all in one file.
        say(ToneSpeech.wakeWord(16000), ToneSpeech.silence(300, 16000), ToneSpeech.speak("lights on", 16000))
        pump { pageGot("onDashieSpeechResult('lights on')") }
        assertTrue(pageGot("onDashieSpeechResult('lights on')"))
        // With live sample collection on, the wake sample is reported once the command is done.
        pump { pageGot("onLiveWakeWordSampleCollected(") }
        assertTrue(pageGot("onLiveWakeWordSampleCollected("))
        // Detection resumes by itself after the command.
        pump { bridge.isWakeWordActive() }
        assertTrue(bridge.isWakeWordActive())
        bridge.stopWakeWordDetection()
        pump { !bridge.isWakeWordActive() }
        assertFalse(bridge.isWakeWordActive())
    }

    @Test
    fun recordWakeWordSampleSendsTheWavToThePage() {
        say(ToneSpeech.wakeWord(16000))
        bridge.recordWakeWordSample()
        // The page gets the recorded sample as the argument of onWakeWordSampleRecorded.
        pump { pageGot("onWakeWordSampleRecorded('UklGR") }
        assertTrue(pageGot("onWakeWordSampleRecorded('UklGR"))
    }

    @Test
    fun softRestartShutsDownEverySubManager() {
        // References to the old coordinator and its parts are kept, because the soft restart swaps
        // in a new coordinator.
        val old = activity.voiceCoordinator!!
        val engine = old.tts.textToSpeech!!
        val capture = old.audioCaptureService!!
        bridge.startWakeWordDetection()
        pump { bridge.isWakeWordActive() }
        bridge.softRestartApp()
        pump { activity.voiceCoordinator !== old }
        assertTrue(shadowOf(engine).isShutdown)
        assertNull(old.wakeWordManager)
        assertNull(old.audioRecordingManager)
        assertFalse(capture.isCapturing.get())
        // Both the capture and the Deepgram connection executors must be shut down, or their
        // threads outlive the restart.
        assertTrue(capture.executor.isShutdown && old.deepgramConnection.executor.isShutdown)
    }
}
