package com.qualario.Dashie.voice

import com.qualario.Dashie.halite.voice.SampleUploader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sampling.LiveSampleCollector
import standin.SampleUploadStandIn
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** SampleUploader's consent, rate limit and error callbacks. */
@RunWith(RobolectricTestRunner::class)
class SampleUploaderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = LinkedBlockingQueue<String>()
    /**
     * 1600 silent samples at 16 kHz, which is 0.1 s of audio.
     */
    private val wav = LiveSampleCollector.wavBytes(ShortArray(1600), 16000)

    /**
     * Callbacks push to a blocking queue so the test can wait on them with a timeout.
     */
    private fun uploader() = SampleUploader(app).apply {
        onUploadSuccess = { today, total -> events.add("ok $today/$total") }
        onUploadError = { events.add("error") }
        onRateLimitReached = { events.add("limit: $it") }
    }

    @After
    fun tearDown() {
        System.clearProperty(SampleUploader.UPLOAD_URL_SETTING)
    }

    @Test
    fun nothingIsUploadedWithoutConsentOrPastTheDailyLimit() {
        SampleUploadStandIn(5).use { server ->
            System.setProperty(SampleUploader.UPLOAD_URL_SETTING, server.url())
            val uploader = uploader()
            uploader.setEnabled(true)
            uploader.queueSample(wav, "{}")
            // Without consent no callback fires at all, not even an error.
            assertEquals(null, events.poll(500, TimeUnit.MILLISECONDS))

            uploader.giveConsent()
            // Stored under today's date as yyyy-MM-dd, the count says the daily maximum is already
            // used.
            app.getSharedPreferences("dashie_sample_uploads", 0).edit()
                .putString("day", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
                .putInt("today", SampleUploader.MAX_SAMPLES_PER_DAY).apply()
            uploader.queueSample(wav, "{}")
            assertTrue(events.poll(1, TimeUnit.SECONDS)!!.startsWith("limit: Daily limit"))
            // The limit is reported before any request reaches the server.
            assertEquals(0, server.total())
        }
    }

    @Test
    fun unreachableServerReportsAnError() {
        // The port is bound and released at once, so the connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty(SampleUploader.UPLOAD_URL_SETTING, "http://127.0.0.1:$closedPort/upload")
        val uploader = uploader()
        uploader.giveConsent()
        uploader.setEnabled(true)
        uploader.queueSample(wav, "{}")
        assertEquals("error", events.poll(5, TimeUnit.SECONDS))
    }
}
