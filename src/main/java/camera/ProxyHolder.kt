package camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.params.DynamicRangeProfiles
import android.media.Image
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import dispatch.Task
import app.launch.ActivityResult
import app.launch.ResultCallback
import app.sdk.CancelListener
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Objects
import text.Filter
import text.SpanState
import callback.Callback
import future.Completion
import encoder.Encoder
import deferred.DelayedRunnable
import logging.ErrorLog
import metadata.Metadata
import config.Defaults
import config.OptionSet
import config.Options
import fragment.Canceller
import fragment.FragmentManager
import fragment.Host
import range.DynamicRangeDefaults
import range.DynamicRangeWrapper
import util.Diagnostics
import device.CameraConfig
import device.CameraController
import device.CameraSession
import device.Locator
import config.Wrapper
import androidx.lifecycle.B_2
import compat.SessionCompat

/**
 * `which` picks the role and `val` holds the object each override casts to. A call that doesn't
 * fit the held value throws ClassCastException.
 */
class ProxyHolder : Callback, Completion, Options, ResultCallback, Filter, CancelListener {
    val which: Int
    val `val`: Any
    constructor(which: Int, value: Any) {
        this.which = which
        `val` = value
    }

    constructor(which: Int) : this(which, holderFor(which))

    /**
     * Role 0: API 28 and up wraps the session with no executor; older releases run callbacks
     * through the handler.
     */
    constructor(session: CameraCaptureSession, handler: Handler?) : this(
        0, if (Build.VERSION.SDK_INT >= 28) {
            SessionApi28(session, null)
        } else {
            SessionCompat(
                session,
                HandlerExecutor(handler)
            )
        }
    )

    constructor(device: CameraDevice, handler: Handler?) : this(
        1,
        if (Build.VERSION.SDK_INT >= 28) {
            DeviceApi28(Objects.requireNonNull(device), null)
        } else {
            DeviceCompat(
                device,
                HandlerCallback(handler)
            )
        }
    )

    constructor(view: EditText) : this(7, MuteButtonListener(view))

    fun runPending() {
        (`val` as Host).manager.executePending()
    }

    private fun ignoreError(t: Throwable) = Unit

    override fun asHandle(): Any {
        return this
    }

    override fun onFormatChanged(j: MediaFormat) {
        (`val` as Encoder).pipeline.format = j
    }

    /**
     * Pending requests are matched oldest first. A result with no pending request, or for a
     * fragment not found by who, is logged and dropped.
     */
    override fun onResult(o: Any?) {
        val result = o as ActivityResult
        val manager = `val` as FragmentManager
        val info = manager.pendingResults.pollFirst()
        if (info == null) {
            Log.w("FragmentManager", "No Activities were started for result for $this")
            return
        }
        val who = info.who
        val requestCode = info.requestCode
        val fragment = manager.store.findByWho(who)
        if (fragment == null) {
            ErrorLog.warn("Activity result delivered for unknown Fragment ", who, "FragmentManager")
            return
        }
        fragment.onActivityResult(requestCode, result.resultCode, result.data)
    }

    override fun onBuffer(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        val encoder = `val` as Encoder
        val pipeline = encoder.pipeline
        val last = pipeline.lastInfo
        if (pipeline.state == 3) {
            pipeline.updateInfo(last, info)
            if (pipeline.trackIndex != -1) {
                try {
                    throw NullPointerException()
                } catch (e: Exception) {
                }
            }
        }
        // Buffers that arrive while not recording are not written.
        if (encoder.recording) {
            encoder.writer.write(buffer, info)
        }
    }

    override fun filter(
        sequence: CharSequence,
        i: Int,
        i1: Int,
        v: SpanState
    ): Boolean {
        // Returns true when [i, i1) differs from the held string. On a match, bits 0x03 of replace
        // are kept, the rest cleared, and 0x04 set, e.g. 0x0B -> 0x07.
        return (TextUtils.equals(sequence.subSequence(i, i1), `val` as String).not()).also { condition ->
            if (!condition) {
                v.replace = (v.replace and 0x03) or 0x04
            }
        }
    }

    override fun options(): OptionSet {
        return Defaults.DEFAULT
    }

    override fun onCancel() {
        (`val` as Canceller).cancel()
    }

    /**
     * Only role 9 reacts to failure; every other role ignores it.
     */
    override fun onFailure(t: Throwable) {
        when (which) {
            9 -> (`val` as DelayedRunnable).close()
        }
    }

    override fun onComplete(o: Any?) {
        // Role 9 does nothing on completion; every other role must hold a Task.
        when (which) {
            9 -> {}
            else -> (`val` as Task).run()
        }
    }

    companion object {
        private fun holderFor(which: Int): Any {
            return when (which) {
                4 -> Locator.registry.resolve(CameraController::class.java)
                5 -> Locator.registry.resolve(CameraSession::class.java)
                13 -> Wrapper(Any())
                14 -> B_2().also {
                    lifecycleWrapper -> val listeners =
                    HashMap<Any, Any>()
                }
                else -> Locator.registry.resolve(CameraConfig::class.java)
            }
        }

        @JvmStatic
        fun ofDynamicRange(p: CharacteristicsWrapper): ProxyHolder? {
            var result: ProxyHolder? = null
            if (Build.VERSION.SDK_INT >= 33) {
                val profiles =
                    p.get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES) as DynamicRangeProfiles?
                if (profiles != null) {
                    Diagnostics.checkState(
                        "DynamicRangeProfiles can only be converted to DynamicRangesCompat " +
                                "on API 33 or higher.", Build.VERSION.SDK_INT >= 33
                    )
                    result = ProxyHolder(2, DynamicRangeWrapper(profiles))
                }
            }
            return result ?: DynamicRangeDefaults.NONE
        }
    }
    fun getBuffer2(): ByteBuffer? {
        return (`val` as Image.Plane).buffer
    }

    fun getPixelStride2(): Int {
        return (`val` as Image.Plane).pixelStride
    }

    fun getRowStride2(): Int {
        return (`val` as Image.Plane).rowStride
    }

    /**
     * i1 is the value mapped to ss[0], e.g. i1 = 1 and l = 3 give ss[2]. Out-of-range values or
     * null entries give "Unknown (l)"; a missing value gives null.
     */
    fun nameOf(i: Int, i1: Int, vararg ss: String?): String? {
        val l = (`val` as Metadata).longValue(i)
        return when {
            l == null -> null
            l - i1 < 0 -> "Unknown ($l)"
            (l - i1) >= ss.size -> "Unknown ($l)"
            else -> (ss[(l - i1).toInt()]
                ?: "Unknown ($l)")
        }
    }

    /**
     * Arrays longer than 16 are reduced to a count, e.g. "[20 values]". A missing value gives
     * null.
     */
    fun formatValue(i: Int): String? {
        val metadata = `val` as Metadata
        return when (val oa: Any? = metadata.rawValue(i)) {
            null -> null
            else -> if (oa.javaClass.isArray && java.lang.reflect.Array.getLength(oa) > 16) String.format(
                "[%d values]",
                java.lang.reflect.Array.getLength(oa)
            ) else if (oa is Date) {
                // Puts a colon into the zone offset, so +0100 becomes +01:00.
                SimpleDateFormat(
                    "EEE MMM dd HH:mm:ss Z yyyy"
                ).format(oa)
                    .replace(Regex("([0-9]{2} [^ ]+)$"), ":$1")
            } else metadata.describe(i)
        }
    }
}
