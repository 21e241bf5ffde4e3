/*
 * Runs one branch of a `when` on taskType. Each branch casts target and payload to the types it
 * expects, and the secondary constructor builds kind 3 with its arguments reordered. Most branches
 * pass the cast values to one method or callback. Kinds 0 and 2 register output and input surfaces
 * with a GL renderer, and kind 4 releases a wake lock and stops a service. Kind 22 calls
 * streamFromBuffer, a blocking loop that reads float samples from the manager's shared buffer,
 * turns them into 16-bit PCM chunks of 320 and sends them to a streaming client. It posts volume
 * levels and then the final transcript or error through manager.handler. Kind 23 ends that loop by
 * clearing isRecording.
 */
package app.dispatch

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.PowerManager
import android.util.Log
import android.util.Size
import android.view.Surface
import android.webkit.WebView
import androidx.core.util.Consumer
import app.audio.ErrorCallback
import app.audio.FinishRunnable
import app.audio.RecordingConfig
import app.audio.RecordingErrorTask
import app.audio.TranscriptCallback
import app.audio.UtteranceEndCallback
import app.audio.VolumeTask
import app.wakeword.WakeWordManager
import com.qualario.Dashie.BootLaunchService
import com.qualario.Dashie.halite.CameraMotionDetector
import com.qualario.Dashie.halite.DashboardTelemetryBridge
import com.qualario.Dashie.halite.DashieWebViewClient
import com.qualario.Dashie.halite.HaTokenExtractor
import com.qualario.Dashie.halite.HaUrlBuilderActivity
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.sidebar.MotionWakePreviewHelper
import com.qualario.Dashie.halite.sidebar.VoiceLicenseUI
import com.qualario.Dashie.halite.voice.SampleUploader
import okhttp3.Response
import recording.AudioRecordingManager
import standin.CameraFrameSource
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlin.math.sqrt

/** Runs one of several small tasks, chosen by [taskType], on [target] and [payload]. */
class SwitchRunnable(
    val target: Any?,
    val taskType: Int,
    val payload: Any?
) : Runnable {

    override fun run() {
        when (taskType) {
            0 -> {
                val processor = target as G.DefaultSurfaceProcessor
                val surfaceOutput = payload as G.SurfaceOutputImpl
                val executor = processor.glExecutor
                val closeListener = C.d_2(processor, 1, surfaceOutput)
                // hasPendingCloseRequest is read in the same locked block that installs the
                // executor and listener. A close requested earlier is therefore acted on by
                // requestClose once the lock is released.
                val closeRequested = synchronized(surfaceOutput.lock) {
                    surfaceOutput.executor = executor
                    surfaceOutput.eventListener = closeListener
                    surfaceOutput.hasPendingCloseRequest
                }
                if (closeRequested) {
                    surfaceOutput.requestClose()
                }
                val surface = surfaceOutput.surface
                val renderer = processor.glRenderer
                // Either check throws when it fails, which ends the branch before either map is
                // changed.
                renderer.checkInitializedOrThrow(true)
                renderer.checkGlThreadOrThrow()
                val outputSurfaces = renderer.outputSurfaceMap
                // The NO_OUTPUT_SURFACE entry is added only for a surface not yet in the map, so
                // an existing entry for the same surface is kept.
                if (!outputSurfaces.containsKey(surface)) {
                    outputSurfaces.put(surface, G.OutputSurface.NO_OUTPUT_SURFACE)
                }
                processor.outputSurfaces.put(surfaceOutput, surface)
            }
            1 -> {
                val processor = target as G.DefaultSurfaceProcessor
                processor.k.add(payload as G.a_2)
            }
            2 -> {
                val processor = target as G.DefaultSurfaceProcessor
                val surfaceRequest = payload as w.SurfaceRequest
                // The count goes up before the renderer checks, so it still includes this request
                // if a check throws.
                processor.inputSurfaceCount++
                val renderer = processor.glRenderer
                renderer.checkInitializedOrThrow(true)
                renderer.checkGlThreadOrThrow()
                val textureName = renderer.externalTextureId
                val texture = SurfaceTexture(textureName)
                val resolution: Size = surfaceRequest.resolution
                // The texture's buffers take the requested size; a 1920x1080 request gives
                // 1920x1080 frames.
                texture.setDefaultBufferSize(resolution.width, resolution.height)
                val surface = Surface(texture)
                surfaceRequest.provideSurface(surface, processor.glExecutor, G.j_2(processor, texture, surface))
                // Frame-available callbacks go to processor and are delivered through processor.glHandler.
                texture.setOnFrameAvailableListener(processor, processor.glHandler)
            }
            3 -> {
                val surfaceOutput = payload as G.SurfaceOutputImpl
                val listenerRef = target as AtomicReference<*>
                val listener = listenerRef.get() as Consumer<Any?>
                // The listener is read from the reference when the task runs, not when it is
                // created.
                listener.accept(w.f(surfaceOutput))
            }
            4 -> {
                val wakeLock = target as PowerManager.WakeLock
                val service = payload as BootLaunchService
                // A reference-counted wake lock throws when released while not held, hence the
                // isHeld check.
                if (wakeLock.isHeld) {
                    wakeLock.release()
                }
                // STOP_FOREGROUND_REMOVE also removes the foreground notification.
                service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
                service.stopSelf()
            }
            5 -> {
                val fontCallback = target as Y.b_2
                fontCallback.e(payload as Typeface)
            }
            6 -> {
                val captureManager = target as Z0.b_2
                val providerFuture = payload as B.b_2
                try {
                    // get blocks until the future completes. Any exception, including a failed
                    // cast, skips the three lines after it and is only logged.
                    captureManager.d = providerFuture.get() as J.d_2
                    captureManager.b()
                    captureManager.a = true
                    Log.i("CameraCaptureManager", "Camera capture initialized")
                } catch (e: Exception) {
                    val sb = StringBuilder()
                    sb.append("Failed to initialize camera capture: ")
                    sb.append(e.message)
                    Log.e("CameraCaptureManager", sb.toString())
                }
            }
            7 -> {
                val callback = target as (Any?) -> Unit
                callback.invoke(payload as ByteArray)
            }
            8 -> {
                CameraMotionDetector.onCameraReady(target as CameraMotionDetector, payload as CameraFrameSource)
            }
            9 -> {
                // Nothing builds kinds 9, 10, 11, 14, 15 and 18: their owners run these steps inline.
            }
            10 -> {
            }
            11 -> {
            }
            12 -> {
                HaTokenExtractor.refreshToken(target as HalitePreferences, payload as (Any?) -> Unit)
            }
            13 -> {
                (target as (Any?) -> Unit).invoke(payload as HaTokenExtractor.RefreshResult)
            }
            14 -> {
            }
            15 -> {
            }
            16 -> {
                CameraMotionDetector.onCameraReady(target as CameraMotionDetector, payload as CameraFrameSource)
            }
            17 -> {
                MotionWakePreviewHelper.startDetector(target as MotionWakePreviewHelper, payload as CameraFrameSource)
            }
            18 -> {
            }
            19 -> {
                (target as (Any?) -> Unit).invoke(payload as String)
            }
            20 -> {
                SampleUploader.onUploadResponse(target as SampleUploader, payload as Response)
            }
            21 -> {
                SampleUploader.onUploadFailure(target as SampleUploader, payload as Exception)
            }
            22 -> {
                // Runs on the calling thread and returns only when streaming has ended.
                streamFromBuffer(target as AudioRecordingManager, payload as RecordingConfig)
            }
            23 -> {
                val manager = target as AudioRecordingManager
                val audio = payload as ByteArray
                // Clearing isRecording first also ends the streaming loop at its next check, since
                // it is part of that loop's condition.
                manager.isRecording = false
                // The callbacks fire in the order audio data, complete, stopped, and any that are
                // null are skipped.
                manager.onAudioData?.invoke(audio)
                manager.onComplete?.invoke()
                manager.onRecordingStopped?.invoke()
            }
            24 -> {
                val client = target as WakeWordManager
                val text = payload as String
                client.onError?.invoke(text)
            }
            25 -> {
                val holder = target as C.j_2
                val error = payload as Exception
                val callback = holder.d as V0.d_2?
                callback?.d(false, null, null, error.message)
            }
            26 -> {
                val channel = target as k4.l_2
                channel.A(payload as l4.c_2)
            }
            27 -> {
                val session = target as p.Camera2CameraControlImpl
                val completer = payload as N.Completer
                val k = session.k()
                B.h_2.e(true, a.a_2.u(p.g_2(session, k)), completer, A.l_2.h())
            }
            28 -> {
                val handler = target as y.i_2
                handler.b(payload as y.m_2)
            }
            else -> {
                // Reached by kind 29 and by any other code not listed above.
                val handler = target as y.i_2
                handler.c(payload as i1.a_2)
            }
        }
    }

    /**
     * Fixes taskType to 3 and moves listenerRef into target and surfaceOutput into payload,
     * matching the casts in branch 3.
     */
    constructor(surfaceOutput: G.SurfaceOutputImpl, listenerRef: AtomicReference<*>) : this(listenerRef, 3, surfaceOutput)

    /**
     * Streams audio written to manager.sharedBuffer after manager.bufferPosition until the
     * duration budget, a timeout, a cleared isRecording flag or an interrupt ends it. The
     * transcript callbacks fill fullTranscriptBuilder and lastPartialTranscript while the loop
     * runs. The result is then posted as a FinishRunnable, or any exception as a
     * RecordingErrorTask.
     */
    private fun streamFromBuffer(manager: AudioRecordingManager, config: RecordingConfig) {
        // Held in a shared reference so the transcript callbacks can update it
        val lastPartialTranscript = Ref.ObjectRef<String>()
        lastPartialTranscript.element = ""
        // Shared with the transcript callbacks installed below; it is read only after the loop
        // ends.
        val fullTranscriptBuilder = StringBuilder()
        try {
            // Reset session state before callbacks are installed; sessionStartTime is used for the
            // short-empty-transcript warning.
            manager.lastFinalTime = 0L
            manager.hasTranscript = false
            manager.finalSeen = false
            manager.lastPartial = ""
            manager.steadyCount = 0
            manager.steadySince = 0L
            manager.sessionStartTime = System.currentTimeMillis()

            // When connection is null no callbacks are installed, and the safe calls skip
            // sendAudio and finish. The loop still reads the buffer and posts volume levels.
            val streamingClient = manager.deepgram.connection
            if (streamingClient != null) {
                streamingClient.onPartial = TranscriptCallback.Messages(manager, fullTranscriptBuilder, lastPartialTranscript)
                streamingClient.onFinal = TranscriptCallback.Utterance(manager, fullTranscriptBuilder, lastPartialTranscript)
                streamingClient.onSpeechFinal = TranscriptCallback.SpeechFinal(manager, fullTranscriptBuilder, lastPartialTranscript)
                streamingClient.onUtteranceEnd = UtteranceEndCallback(manager, fullTranscriptBuilder, lastPartialTranscript)
                streamingClient.onError = ErrorCallback(manager)
            }
            // Local read position; manager.bufferPosition itself is not advanced here.
            var startPosition = manager.bufferPosition
            Log.i("AudioRecordingManager", "✓ Reading from SharedAudioBuffer (position: $startPosition), streaming to Deepgram...")
            // 16 kHz audio for the requested number of seconds
            val totalSamples = config.maxDurationSeconds * 16000
            // For example, maxDurationSeconds = 5 gives 80000 samples, which is 250 chunks of 320.
            val streamStartTime = System.currentTimeMillis()
            // Grows by 320 per chunk sent, so it can be compared with totalSamples.
            var totalSamplesSent = 0
            // The loop stops when the sample budget is reached, isRecording is cleared, or the
            // thread is interrupted.
            while (totalSamplesSent < totalSamples && manager.isRecording && !Thread.currentThread().isInterrupted) {
                // Until a transcript arrives, give up 6000 ms after streaming started.
                if (!manager.hasTranscript) {
                    val waitedTime = System.currentTimeMillis() - streamStartTime
                    if (waitedTime >= 6000) {
                        val message = StringBuilder()
                        message.append("⏱️ No speech timeout: ")
                        message.append(waitedTime)
                        message.append("ms with no transcript - giving up")
                        Log.i("AudioRecordingManager", message.toString())
                        break
                    }
                }
                // Once a final was seen, stop after 500 ms with no newer final.
                if (manager.finalSeen && manager.lastFinalTime > 0) {
                    val timeSince = System.currentTimeMillis() - manager.lastFinalTime
                    if (timeSince >= 500) {
                        val message = StringBuilder()
                        message.append("⏱️ ")
                        message.append(timeSince)
                        message.append("ms silence after final transcript - stopping")
                        Log.i("AudioRecordingManager", message.toString())
                        break
                    }
                }
                val chunkSize = 320
                // A null sharedBuffer throws NullPointerException, which the catch below turns
                // into a RecordingErrorTask.
                val buffer = manager.sharedBuffer!!
                // Samples written past the local read position. For example, position 10400 with
                // startPosition 10000 gives 400, enough for one chunk. A negative gap is treated
                // as nothing available.
                var available = (buffer.position - startPosition).toInt()
                if (available < 0) available = 0
                // With less than a chunk available the thread sleeps 20 ms. At 16000 samples a
                // second, 20 ms is 320 samples, about one chunk.
                if (available >= chunkSize) {
                    val floatBuffer = manager.sharedBuffer!!.readFloats(chunkSize, startPosition)
                    val count = floatBuffer.size
                    val pcmBuffer = ShortArray(count)
                    var sumLevel = 0.0
                    for (i in 0 until count) {
                        // Floats are scaled by 32767 and clamped to the 16-bit range. For example,
                        // 1.2 gives 39320, which is clamped to 32767, and -1.0 gives -32767.
                        var sample = (floatBuffer[i] * 32767).toInt()
                        val minSample = -32768
                        val maxSample = 32767
                        sample = if (sample < minSample) minSample else if (sample > maxSample) maxSample else sample
                        val pcmSample = sample.toShort()
                        pcmBuffer[i] = pcmSample
                        // Short times Short is computed as Int. The largest square, 32768 squared
                        // = 1073741824, fits in an Int, and the sum is kept in a Double.
                        sumLevel += pcmSample * pcmSample
                    }
                    streamingClient?.sendAudio(pcmBuffer, count)
                    startPosition += chunkSize
                    totalSamplesSent += chunkSize
                    // RMS level of the chunk, scaled to 0..1
                    val level = sqrt(sumLevel / count).toInt()
                    // For example, a chunk whose samples are all plus or minus 16384 gives level
                    // 16384 and a normalized level of about 0.5.
                    val normalizedLevel = level / 32767f
                    manager.handler.post(VolumeTask(manager, normalizedLevel, 1))
                } else {
                    Thread.sleep(20)
                }
            }
            // Pauses 300 ms after the loop before finish is called on the client. If the thread's
            // interrupt flag is set, this sleep throws at once, so an interrupted stream always
            // ends in the catch block.
            Thread.sleep(300)
            streamingClient?.finish()
            val elapsedTime = System.currentTimeMillis() - streamStartTime
            val fullTranscript = Ref.ObjectRef<String>()
            // The accumulated finals are trimmed; if they are empty, the last partial is used
            // instead.
            fullTranscript.element = fullTranscriptBuilder.toString().trim()
            if (fullTranscript.element.isEmpty() && lastPartialTranscript.element.isNotEmpty()) {
                Log.d("AudioRecordingManager", "No final transcripts received, using last partial")
                fullTranscript.element = lastPartialTranscript.element
            }
            val timeSinceStart = System.currentTimeMillis() - manager.sessionStartTime
            // A run ended by the 6000 ms no-speech timeout has at least 6300 ms since
            // sessionStartTime, so this warning fires only for runs that stop earlier, such as
            // when isRecording is cleared.
            if (fullTranscript.element.isEmpty() && timeSinceStart < 1500) {
                val warning = StringBuilder()
                warning.append("⚠️ Empty transcript after only ")
                warning.append(timeSinceStart)
                warning.append("ms - likely connection issue, not user silence")
                Log.w("AudioRecordingManager", warning.toString())
                Log.w("AudioRecordingManager", "⚠️ Consider: Was Deepgram connection ready? Did we receive SpeechStarted?")
            }
            val sInfo = StringBuilder()
            sInfo.append("✅ STREAMING from buffer complete: \"")
            sInfo.append(fullTranscript.element)
            sInfo.append("\" (")
            sInfo.append(elapsedTime)
            sInfo.append("ms, ")
            sInfo.append(totalSamplesSent)
            sInfo.append(" samples)")
            Log.i("AudioRecordingManager", sInfo.toString())

            // The result is delivered through manager.handler, not on the streaming thread.
            manager.handler.post(FinishRunnable(manager, fullTranscript))
        } catch (e: Exception) {
            Log.e("AudioRecordingManager", "✗ Exception during streaming from buffer: " + e.message, e)
            // Any Exception, including InterruptedException from either sleep, is posted through
            // manager.handler instead of a FinishRunnable.
            manager.handler.post(RecordingErrorTask(manager, e, 1))
        }
    }
}
