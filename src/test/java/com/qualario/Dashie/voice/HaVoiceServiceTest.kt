package com.qualario.Dashie.voice

import android.os.Looper
import android.webkit.WebView
import audio.SharedAudioBuffer
import com.qualario.Dashie.StandInHooks
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.voice.HaVoiceService
import com.qualario.Dashie.halite.voice.HaVoiceService.VoiceState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.AssistPipelineStandIn
import standin.HaVoiceStandInServer
import java.time.Duration

/** The voice service's state machine against the assist-pipeline stand-in. */
@RunWith(RobolectricTestRunner::class)
class HaVoiceServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: HaVoiceStandInServer
    private val buffer = SharedAudioBuffer()
    private val states = mutableListOf<VoiceState>()
    private val errors = mutableListOf<String>()
    private lateinit var service: HaVoiceService

    @Before
    fun setUp() {
        StandInHooks.install()
        server = HaVoiceStandInServer(AssistPipelineStandIn("token-1"::equals), 0)
        HalitePreferences(app).haAccessToken = "token-1"
        // The service is given a dashboard page URL, not the bare server address.
        service = newService(server.url() + "/lovelace/0")
    }

    @After
    fun tearDown() {
        service.shutdown()
        server.close()
    }

    private fun newService(url: String) = HaVoiceService(app, WebView(app), url).apply {
        initialize()
        setSharedBuffer(buffer)
        setEnabled(true)
        setUseLocalTts(true)
        onStateChanged = { state, _ -> states.add(state) }
        onError = { errors.add(it) }
        // Reports local speech as finished at once, so the pipeline never waits on text-to-speech.
        onTtsRequest = { onLocalTtsComplete() }
    }

    /**
     * Runs the main looper's due tasks until the condition holds, waiting for Home Assistant's
     * replies (other threads) up to a generous bound. The emulated clock stands still, so no
     * timeout of the service fires however slow the machine is; tests move it on explicitly.
     */
    private fun await(until: () -> Boolean) {
        // 60 s in nanoseconds, measured on the real clock.
        val end = System.nanoTime() + 60_000_000_000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            check(System.nanoTime() < end) { "no such state within 60 s: $states $errors" }
            // Gives the server threads time to reply before the looper runs again.
            Thread.sleep(5)
        }
    }

    @Test
    fun listeningTimesOutAndPipelineErrorsShowThenClearToIdle() {
        // Nothing is said after the wake word: listening ends at its timeout, Home Assistant recognises no text.
        service.onWakeWordDetected(0.9f, 0L)
        await { service.getState() == VoiceState.LISTENING }
        // Moving the emulated clock by exactly the listen timeout ends listening, and the switch
        // to PROCESSING happens during this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HaVoiceService.LISTEN_TIMEOUT_MS))
        assertEquals(VoiceState.PROCESSING, service.getState())
        await { errors.isNotEmpty() }
        assertEquals(listOf("No text recognized"), errors)
        assertEquals(VoiceState.ERROR, service.getState())
        // The error stays for ERROR_DISPLAY_MS of emulated time, then the state returns to IDLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HaVoiceService.ERROR_DISPLAY_MS))
        assertEquals(VoiceState.IDLE, service.getState())

        // A token Home Assistant does not accept.
        HalitePreferences(app).haAccessToken = "wrong"
        // The token is read again for this wake word, so the preference changed above takes effect
        // without a new service.
        service.onWakeWordDetected(0.9f, 0L)
        // Two, since the first run's error is still in the list.
        await { errors.size == 2 }
        assertEquals("Home Assistant rejected the access token", errors[1])
    }

    @Test
    fun unreachableHomeAssistantIsAnError() {
        // The port is taken before closing, so nothing listens on it afterwards.
        val port = server.port()
        server.close()
        service = newService("http://127.0.0.1:$port")
        service.onWakeWordDetected(0.9f, 0L)
        await { errors.isNotEmpty() }
        assertTrue(errors.single(), errors.single().startsWith("Cannot reach Home Assistant"))
    }
}
