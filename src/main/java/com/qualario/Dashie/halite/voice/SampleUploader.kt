package com.qualario.Dashie.halite.voice

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.qualario.Dashie.halite.HalitePreferences
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Uploads wake-word samples for model training, only with the user's consent, at most
 * MAX_SAMPLES_PER_DAY a day and one every MIN_UPLOAD_INTERVAL_MS.
 */
class SampleUploader(private val context: Context) {

    companion object {
        private const val TAG = "SampleUploader"
        const val MAX_SAMPLES_PER_DAY = 20
        const val MIN_UPLOAD_INTERVAL_MS = 5_000L
        const val MAX_QUEUED = 5

        /** System property naming the upload endpoint (a stand-in on this machine in runs and tests). */
        const val UPLOAD_URL_SETTING = "dashie.sampleUploadUrl"
        const val DEFAULT_UPLOAD_URL = "https://samples.example/upload"

        private const val STATS_PREFS = "dashie_sample_uploads"
        private const val KEY_DAY = "day"
        private const val KEY_TODAY = "today"
        private const val KEY_TOTAL = "total"
        private const val KEY_LAST_UPLOAD = "last_upload"

        /**
         * Two lowercase hex digits per byte. A negative byte is printed unsigned, e.g. -1 gives
         * "ff".
         */
        @JvmStatic
        fun transformByte(byte: Byte): CharSequence = "%02x".format(byte)

        /** Upload the sample now, or once the minimum interval has passed. */
        @JvmStatic
        fun uploadWhenAllowed(uploader: SampleUploader, sampleId: String) {
            // Time left until MIN_UPLOAD_INTERVAL_MS after the last upload. Example: last upload
            // at 10,000 ms and now 12,000 ms gives 10,000 + 5,000 - 12,000 = 3,000 ms. With no
            // upload recorded it starts from 0, so it is negative and the upload goes at once.
            val wait = uploader.stats.getLong(KEY_LAST_UPLOAD, 0L) + MIN_UPLOAD_INTERVAL_MS - System.currentTimeMillis()
            if (wait > 0) {
                uploader.mainHandler.postDelayed(SampleUploadTask(uploader, sampleId, 1), wait)
            } else {
                uploader.upload(sampleId)
            }
        }

        /** A delayed upload goes back onto the worker. */
        @JvmStatic
        fun requeueUpload(uploader: SampleUploader, sampleId: String) {
            uploader.executor.execute(SampleUploadTask(uploader, sampleId, 0))
        }

        @JvmStatic
        fun onUploadResponse(uploader: SampleUploader, response: Response) {
            response.use {
                val body = it.body?.string().orEmpty()
                val json = runCatching { JSONObject(body) }.getOrNull()
                when {
                    // 429 is checked before isSuccessful so a server rate limit gets its own
                    // callback. A body that isn't JSON leaves json null, and the fallbacks apply.
                    it.code == 429 -> uploader.onRateLimitReached?.invoke(json?.optString("error") ?: "Server rate limit")
                    !it.isSuccessful -> uploader.onUploadError?.invoke("HTTP ${it.code}: ${json?.optString("error") ?: body}")
                    else -> {
                        // Counted only on success. Counts sent by the server replace the local
                        // ones when present. These callbacks run on OkHttp's thread, not the main
                        // thread.
                        val (today, total) = uploader.countUpload()
                        uploader.onUploadSuccess?.invoke(json?.optInt("today", today) ?: today, json?.optInt("total", total) ?: total)
                    }
                }
            }
        }

        @JvmStatic
        fun onUploadFailure(uploader: SampleUploader, e: Exception) {
            // Some exceptions carry no message, so toString() is the fallback.
            uploader.onUploadError?.invoke(e.message ?: e.toString())
        }
    }

    var onUploadSuccess: ((Int, Int) -> Unit)? = null
    var onUploadError: ((String) -> Unit)? = null
    var onRateLimitReached: ((String) -> Unit)? = null

    private val prefs = HalitePreferences(context)
    private val stats = context.getSharedPreferences(STATS_PREFS, Context.MODE_PRIVATE)
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single worker runs uploads one at a time. Its daemon thread doesn't keep the process
     * alive.
     */
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "sample-uploader").apply { isDaemon = true } }
    private val queued = ConcurrentHashMap<String, Pair<ByteArray, String>>()

    @Volatile
    private var enabled = false

    fun hasConsent(): Boolean = prefs.sampleCollectionConsent

    fun giveConsent() {
        prefs.sampleCollectionConsent = true
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        // Disabling drops what is still waiting.
        if (!enabled) queued.clear()
    }

    fun queueSample(wavData: ByteArray, metadataJson: String) {
        // Consent is read on every call, so withdrawing it stops new samples at once.
        if (!enabled || !hasConsent()) return
        // Only successful uploads count toward the daily limit. Samples still queued are not
        // included.
        if (todayCount() >= MAX_SAMPLES_PER_DAY) {
            onRateLimitReached?.invoke("Daily limit of $MAX_SAMPLES_PER_DAY samples reached")
            return
        }
        if (queued.size >= MAX_QUEUED) {
            onRateLimitReached?.invoke("Upload queue full ($MAX_QUEUED samples)")
            return
        }
        val sampleId = UUID.randomUUID().toString()
        queued[sampleId] = wavData to metadataJson
        executor.execute(SampleUploadTask(this, sampleId, 0))
    }

    private fun upload(sampleId: String) {
        // Removing first means each sample is sent at most once. It returns if the sample was
        // already taken or cleared by setEnabled(false).
        val (wav, metadata) = queued.remove(sampleId) ?: return
        if (!enabled) return
        // Stamped before sending, so a failed attempt still starts the interval.
        stats.edit().putLong(KEY_LAST_UPLOAD, System.currentTimeMillis()).apply()
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("metadata", metadata)
            .addFormDataPart("audio", "$sampleId.wav", wav.toRequestBody("audio/wav".toMediaType()))
            .build()
        val request = Request.Builder()
            .url(System.getProperty(UPLOAD_URL_SETTING) ?: DEFAULT_UPLOAD_URL)
            .header("X-Device-Id", deviceHash())
            .post(body)
            .build()
        Log.d(TAG, "Uploading sample $sampleId (${wav.size} bytes)")
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) = onUploadResponse(this@SampleUploader, response)
            override fun onFailure(call: Call, e: IOException) = onUploadFailure(this@SampleUploader, e)
        })
    }

    /**
     * Sends the first 16 hex digits (8 bytes) of the SHA-256 of deviceUuid, never the id itself.
     */
    private fun deviceHash(): String =
        MessageDigest.getInstance("SHA-256").digest(prefs.deviceUuid.toByteArray())
            .joinToString("", transform = ::transformByte).take(16)

    /**
     * Uses the local time zone, so the daily count resets at local midnight.
     */
    private fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /**
     * A stored day other than today reads as 0, so a new day starts fresh without clearing
     * anything.
     */
    private fun todayCount(): Int =
        if (stats.getString(KEY_DAY, null) == today()) stats.getInt(KEY_TODAY, 0) else 0

    /**
     * Synchronized so two responses finishing together don't both read the same counts and lose an
     * increment. Example: day is today, today=3 and total=40 returns (4, 41).
     */
    @Synchronized
    private fun countUpload(): Pair<Int, Int> {
        val today = todayCount() + 1
        val total = stats.getInt(KEY_TOTAL, 0) + 1
        stats.edit().putString(KEY_DAY, today()).putInt(KEY_TODAY, today).putInt(KEY_TOTAL, total).apply()
        return today to total
    }
}
