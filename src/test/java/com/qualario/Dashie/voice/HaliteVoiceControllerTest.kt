package com.qualario.Dashie.voice

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import app.resources2.LayoutIds
import app.resources2.ViewIds
import com.qualario.Dashie.StandInHooks
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.VoiceLicenseManager
import com.qualario.Dashie.halite.license.LicenseServerClient
import com.qualario.Dashie.halite.voice.HaVoiceService.VoiceState
import com.qualario.Dashie.halite.voice.HaliteVoiceController
import com.qualario.Dashie.halite.voice.SampleUploader
import licenseserver.LicenseServerStub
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AssistPipelineStandIn
import standin.HaVoiceStandInServer
import standin.SampleUploadStandIn
import standin.ToneSpeech
import standin.WavMicrophone
import java.io.File
import java.time.Duration

/** Each voice job through HaliteVoiceController, with the microphone, HA and upload stand-ins. */
@RunWith(RobolectricTestRunner::class)
class HaliteVoiceControllerTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val prefs = HalitePreferences(activity)
    private val licenses = VoiceLicenseManager(activity, prefs)
    /**
     * Both servers take a free port (0) and are stopped in tearDown.
     */
    private val licenseServer = LicenseServerStub(0).start()
    private val ha = HaVoiceStandInServer(AssistPipelineStandIn("token-1"::equals), 0)
    private val tts = TextToSpeech(activity, null)
    /**
     * A temporary WAV file serves as the microphone, and its path reaches WavMicrophone through a
     * system property.
     */
    private val mic = File.createTempFile("mic", ".wav")
    private lateinit var controller: HaliteVoiceController
    private var permissionAsked = 0

    @Before
    fun setUp() {
        StandInHooks.install()
        LicenseServerClient.serverUrl = licenseServer.url()
        prefs.haUrl = ha.url() + "/lovelace/0"
        prefs.haAccessToken = "token-1"
        System.setProperty(WavMicrophone.SETTING, mic.path)
        // The first supplier returns null. The others hand over this test's TextToSpeech and
        // license manager.
        controller = HaliteVoiceController(activity, WebView(activity), prefs, { null }, { tts }, { licenses })
        // Routes the permission result into the controller.
        val launcher = activity.activityResultRegistry.register("mic", ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) controller.onPermissionGranted() else controller.onPermissionDenied()
        }
        controller.setPermissionLauncher(launcher)
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        // The overlay is inflated into the content root so every view id the tests look up exists.
        activity.layoutInflater.inflate(LayoutIds.voice_indicator_overlay, root)
        controller.setupVoiceIndicator(root)
    }

    @After
    fun tearDown() {
        controller.shutdown()
        ha.close()
        licenseServer.stop()
        // Cleared so no later test reads this test's microphone file.
        System.clearProperty(WavMicrophone.SETTING)
        mic.delete()
    }

    /**
     * Every piece is at 16000 Hz, the same rate written to the file, and 1.5 s of silence trails
     * the command.
     */
    private fun speak(command: String) = WavMicrophone.writeWav(
        mic, ToneSpeech.concat(ToneSpeech.silence(300, 16000), ToneSpeech.wakeWord(16000), ToneSpeech.silence(300, 16000),
            ToneSpeech.speak(command, 16000), ToneSpeech.silence(1500, 16000)), 16000
    )

    /**
     * Each round moves the emulated clock and real time by 10 ms each. It gives up silently after
     * 20 s of real time, so the next assertion reports the failure.
     */
    private fun pump(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * Keeps pumping for the given real time, whatever the state.
     */
    private fun run(ms: Long) {
        val end = System.currentTimeMillis() + ms
        pump { System.currentTimeMillis() >= end }
    }

    private fun view(id: Int): View = activity.findViewById(id)

    /**
     * Starts a trial and grants the microphone up front, so no permission request is shown.
     */
    private fun startVoice() {
        licenses.startTrial()
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO)
        controller.checkPermissionAndInit()
        pump { controller.isWakeWordActive() }
    }

    @Test
    fun voiceOnPassesTheGateThenAsksForTheMicrophoneAndListens() {
        // Without a license nothing asks for the microphone, even after a second of pumping.
        controller.checkPermissionAndInit()
        run(1000)
        assertNull(shadowOf(activity).lastRequestedPermission)

        licenses.startTrial()
        controller.checkPermissionAndInit()
        pump { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The result is handed to the activity by hand, which passes it to the launcher registered
        // in setUp.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        pump { controller.isWakeWordActive() }
        assertTrue(controller.isInitialized())
        // A growing buffer position shows that microphone audio is flowing in.
        val heard = controller.getSharedAudioBuffer()!!.position
        pump { controller.getSharedAudioBuffer()!!.position > heard }
        assertTrue(controller.getSharedAudioBuffer()!!.position > heard)
    }

    @Test
    fun wakeWordCommandIsAnsweredOnTheOverlayAndAloud() {
        startVoice()
        speak("turn on the kitchen light")
        // The overlay goes through listening, thinking and the result card in that order.
        pump { view(ViewIds.listeningLine).visibility == View.VISIBLE }
        pump { view(ViewIds.thinkingIndicator).visibility == View.VISIBLE }
        assertEquals("Thinking...", (view(ViewIds.thinkingText) as TextView).text.toString())
        pump { view(ViewIds.resultCard).visibility == View.VISIBLE }
        assertEquals("\"turn on the kitchen light\"", (view(ViewIds.resultCommandText) as TextView).text.toString())
        assertEquals("Turned on the kitchen light", (view(ViewIds.resultResponseText) as TextView).text.toString())
        pump { shadowOf(tts).lastSpokenText != null }
        assertEquals("Turned on the kitchen light", shadowOf(tts).lastSpokenText)
    }

    @Test
    fun mutedMicShowsItsToastOnAWakeWord() {
        prefs.micMuted = true
        startVoice()
        speak("turn on the fan")
        pump { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Microphone is muted", ShadowToast.getTextOfLatestToast())
        assertFalse(controller.isVoiceInteractionActive())
    }

    @Test
    fun savedShowResponsesReachesTheIndicator() {
        prefs.showResponses = false
        // Set up again after the preference changes, so the indicator takes the saved value.
        controller.setupVoiceIndicator(activity.findViewById(android.R.id.content))
        HaliteVoiceController.showVoiceState(controller, VoiceState.SPEAKING, "Turned on the fan")
        assertEquals(View.GONE, view(ViewIds.resultCard).visibility)
        controller.setShowResponses(true)
        HaliteVoiceController.showVoiceState(controller, VoiceState.SPEAKING, "Turned on the fan")
        assertEquals(View.VISIBLE, view(ViewIds.resultCard).visibility)
    }

    @Test
    fun aStateShownWhileTheIdleFadeRunsStaysOnScreen() {
        // IDLE right after LISTENING starts the fade. PROCESSING shown during the fade must keep
        // the overlay and the thinking indicator visible 500 ms later.
        HaliteVoiceController.showVoiceState(controller, VoiceState.LISTENING, null)
        run(300)
        HaliteVoiceController.showVoiceState(controller, VoiceState.IDLE, null)
        HaliteVoiceController.showVoiceState(controller, VoiceState.PROCESSING, null)
        run(500)
        assertEquals(View.VISIBLE, view(ViewIds.voiceIndicatorOverlay).visibility)
        assertEquals(View.VISIBLE, view(ViewIds.thinkingIndicator).visibility)
    }

    @Test
    fun wakeWordSamplesAreUploadedOnlyWithConsent() {
        SampleUploadStandIn(100).use { uploads ->
            System.setProperty(SampleUploader.UPLOAD_URL_SETTING, uploads.url())
            prefs.sampleCollectionEnabled = true
            startVoice()
            // Enabling collection through the controller records consent in the preferences.
            controller.setSampleCollectionEnabled(true)
            assertTrue(prefs.sampleCollectionConsent)
            speak("turn on the fan")
            pump { uploads.total() > 0 }
            // Exactly one upload for one wake word.
            assertEquals(1, uploads.total())
            System.clearProperty(SampleUploader.UPLOAD_URL_SETTING)
        }
    }

    @Test
    fun voiceOffAndShutdownReleaseEverything() {
        startVoice()
        val buffer = controller.getSharedAudioBuffer()!!
        var shutdown = false
        controller.onVoiceShutdown = { shutdown = true }
        // disable releases everything at once, and the buffer position then stays still across 300
        // ms.
        controller.disable()
        assertFalse(controller.isInitialized())
        assertFalse(controller.isWakeWordActive())
        assertNull(controller.getSharedAudioBuffer())
        run(300)
        val stopped = buffer.position
        run(300)
        assertEquals(stopped, buffer.position)
        controller.shutdown()
        assertTrue(shutdown)
        // Turned off within the 600 ms before the components are built: none are built.
        controller.initialize()
        controller.disable()
        // Longer than the 600 ms delay, so a component built late would show up here.
        run(1000)
        assertFalse(controller.isInitialized())
    }
}
