/*
 * Runs one of many unrelated jobs on whatever thread executes it. The job is chosen by the integer
 * type given at construction and acts on the target, which each branch casts unchecked to the type
 * it expects, so a mismatched pair fails with a ClassCastException inside run. Types 0 to 2 are
 * loops that repeat while a flag on the target stays set: wake-word detection, audio encoding and
 * microphone reads. Most other types make one call and return, and the renderer and font-loader
 * branches take the target's own lock around shared fields. Any code outside 0 to 17 runs one
 * render pass, which draws the camera texture offscreen and then copies it to the camera, encoder
 * and screen surfaces with frame pacing and aspect-ratio scaling.
 */
package app.media.codec

import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import androidx.core.graphics.TypefaceCompatUtil
import callbacks.ScheduledReopen
import emoji.FontLoader
import encoding.AudioChunk
import encoding.AudioEncoder
import emoji.FontProvider
import frames.CameraUtils
import frames.FrameHolder
import futures.CancelableTask
import geometry.Viewport
import gl.CameraTexture
import gl.ScreenRenderer
import java.nio.Buffer
import java.nio.MappedByteBuffer
import java.util.LinkedHashSet
import jobs.Job
import gl.GlUtil
import metadata.MetadataLoader
import microphone.MicrophoneReader
import polling.Binder
import polling.Poller
import polling.Worker
import render.RenderJob
import rendering.Pipeline
import rendering.Renderer
import scaling.ScaleMode
import session.Callback
import session.Channel
import session.Gate
import session.Notifier
import session.Ordinals
import session.Pending
import session.Session
import stages.Stage
import wakeword.Detector
import wakeword.WakeCallback

 class TaskRunner(
   val type: Int,
   val target: Any?,
   ) : Runnable
{
 // Builds a type-4 runner, whose only work is calling poll on the given poller.
 constructor(poller: Poller, binder: Binder) : this(4, poller)


 // Under the renderer's lock, drops the pending request and detaches any waiting frame before
 // submitting it, so a second run finds pendingFrame null and submits nothing.
 private fun clearPending() = run {
  val renderer: Renderer = target as Renderer
  synchronized(renderer.lock) {
   renderer.pendingRequest = null
   val frame = renderer.pendingFrame
   if (frame != null) {
    renderer.pendingFrame = null
    renderer.submit(frame)
   }
  }
 }


 override fun run() {
   when (type) {
 0 -> {
  val detector = target as Detector
  var detectionCount = 0
  // The whole detection loop runs at Android's urgent-audio thread priority.
  android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO)


  Log.d("EdgeImpulseDetector", "✓ Detection loop started - polling SharedAudioBuffer every 100ms")


  // Runs until listening is false or the thread is interrupted; other exceptions are reported
  // through onError and the loop continues.
  while (detector.listening.get()) {
   try {
    detectionCount++


    // Heartbeat every 600 iterations
    if (detectionCount % 600 == 0) {
     // A null buffer is reported as position 0; at 100 ms of sleep per pass, 600 passes put
     // heartbeats at least 60 seconds apart.
     val pos: Long = detector.buffer?.let { it.position } ?: 0L
     android.util.Log.i("EdgeImpulseDetector", "🔄 Detection loop alive: iteration=$detectionCount, bufferPos=$pos")
    }


    // Get audio from SharedAudioBuffer
    val audioWindow = detector.buffer!!.latest(16000)


    // Process it
    detector.process(audioWindow)


    // The fixed 100 ms pause sets the polling rate, and each pass reads the latest 16000 samples,
    // so successive windows overlap heavily.
    Thread.sleep(100)
   } catch (e: InterruptedException) {
    android.util.Log.d("EdgeImpulseDetector", "Detection loop interrupted")
    // Interruption ends the loop at once, unlike other exceptions, which only report and continue.
    break
   } catch (e: Exception) {
    android.util.Log.e("EdgeImpulseDetector", "Error in detection loop", e)
    detector.onWakeWordError?.invoke("Detection error: ${e.message}")
    // A failed pass waits its 100 ms too, so an error on every pass does not spin the loop.
    try {
     Thread.sleep(100)
    } catch (ie: InterruptedException) {
     break
    }
   }
  }


  android.util.Log.d("EdgeImpulseDetector", "Detection loop ended")
 }


 1 -> {
  val encoder = target as AudioEncoder


  // The loop exits only when isEncoding reads false; an IllegalStateException from one chunk is
  // logged and passed to handleError, and the flag is then checked again.
  while (encoder.isEncoding) {
   try {
    encoder.encodeChunk()
   } catch (e: IllegalStateException) {
    Log.i(encoder.tag, "Encoding error", e)
    encoder.handleError(e)
   }
  }
 }


 2 -> {
  val mic = target as MicrophoneReader


  // Continuous recording loop
  while (mic.isRecording) {
   // Timestamp in microseconds, taken before the read: 5,000,000,000 ns from elapsedRealtimeNanos
   // gives 5,000,000.
   val timestamp: Long = SystemClock.elapsedRealtimeNanos() / 1000
   val readMode = Ordinals.of(1)

   val chunk: AudioChunk?
   if (readMode != 0) {
    if (readMode == 1) {
     throw NullPointerException()
    }
    if (readMode == 2) {
     val bytesRead = mic.audioRecord.read(mic.buffer, 0, mic.buffer.size)
     if (bytesRead >= 0) {
      throw NullPointerException()
     }
     Log.e("MicrophoneManager", "read error: $bytesRead")
    }
    chunk = null
   } else {
    // A negative return from AudioRecord.read is an error code, logged and dropped; zero or more
    // wraps the count in a chunk around the same buffer array that every read fills.
    val bytesRead = mic.audioRecord.read(mic.buffer, 0, mic.buffer.size)
    if (bytesRead < 0) {
     Log.e("MicrophoneManager", "read error: $bytesRead")
     chunk = null
    } else {
     chunk = AudioChunk(
      mic.buffer,
      numSamples = bytesRead,
      tsUs = timestamp,
     )
    }
   }

   // The listener runs on this recording thread, so the next read waits until onChunk returns.
   if (chunk != null) {
    mic.listener.onChunk(chunk)
   }
  }
 }


 3 -> {
  val worker = target as Worker
  worker.work()
 }


 4 -> {
  val poller = target as Poller
  poller.poll()
 }


 5 -> {
  val callback = target as ScheduledReopen
  // A cancelled reopen does nothing; otherwise the session's machine is reopened when the session
  // is open and released when it is not.
  if (!callback.cancelled) {
   MetadataLoader.checkState(null, (callback.owner as Session).machine.state == 7)
   if ((callback.owner as Session).isOpen()) {
    (callback.owner as Session).machine.reopen(true)
   } else {
    (callback.owner as Session).machine.release(true)
   }
  }
 }


 6 -> {
  val channel = target as Channel


  channel.dispatch()
 }


 7 -> {
  @Suppress("UNCHECKED_CAST")
  val callbacks = target as LinkedHashSet<Callback>


  // LinkedHashSet iteration calls onReady in insertion order, each callback receiving itself as
  // the argument.
  callbacks.forEach { callback ->
   callback.onReady(callback)
  }
 }


 8 -> {
  val callback = target as Callback
  callback.onActive(callback)
 }


 9 -> {
  Notifier.dispatchPending(target as Notifier)
 }


 10 -> {
  val wakeWord = target as WakeCallback
  wakeWord.deliver()
 }


 11 -> {
  CameraUtils.release((target as FrameHolder).frame)
 }


 12 -> {
  val loader = target as FontLoader

  // The null check holds the lock only briefly, and the fetch below runs outside it, so the
  // callback may change meanwhile; delivery therefore re-reads it with null-safe calls.
  synchronized(loader.lock) {
   if (loader.callback == null) {
    return
   }
  }


  try {
   val fontResult = loader.retrieveFontInfo()
   val resultCode = fontResult.resultCode


   if (resultCode == 2) {
    synchronized(loader.lock) {}
   }


   // Any nonzero result code is thrown, so the catch below turns it into onFailed.
   if (resultCode != 0) {
    throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
   }


   // The two trace sections nest, and each ends in its own finally, inner first, so both close
   // even when building the typeface or reading metadata throws.
   Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
   val fontMetadata: Stage = try {
    val typeface: Typeface? = FontProvider.instance.createTypeface(loader.context, arrayOf(fontResult), 0)
    // Maps the font file at the result's URI; a null mapping or typeface becomes an exception so
    // it also reaches onFailed.
    val buffer: MappedByteBuffer? = TypefaceCompatUtil.mmap(loader.context, null, fontResult.uri) as MappedByteBuffer?
    if (buffer == null || typeface == null) {
     throw RuntimeException("Unable to open file.")
    }
    try {
     Trace.beginSection("EmojiCompat.MetadataRepo.create")
     Stage(typeface, MetadataLoader.readMetadata(buffer))
    } finally {
     Trace.endSection()
    }
   } finally {
    Trace.endSection()
   }


   // Delivery happens under the lock, and cleanUp follows on both the success and failure paths.
   synchronized(loader.lock) {
    loader.callback?.onLoaded(fontMetadata)
   }
   loader.cleanUp()
  } catch (t: Throwable) {
   synchronized(loader.lock) {
    loader.callback?.onFailed(t)
   }
   loader.cleanUp()
  }
 }


 13 -> {
  clearPending()
 }


 14 -> {
  (target as Pipeline).drain()
 }



 15 -> {
  val pending = target as Pending
  // Release happens only in machine state 2; every other state leaves the machine untouched.
  if (pending.machine.state == 2) {
   pending.machine.release(false)
  }
 }




 16 -> {
  val job = target as Job
  // Shutdown happens only when the gate is in state 4.
  if ((job.owner as Gate).state == 4) {
   (job.owner as Gate).shutdown()
  }
 }


 17 -> {
  (target as CancelableTask).cancel(true)
 }


 else -> {
  val job = target as RenderJob
  val frameQueue = job.frameQueue
  val surface = job.surface
  val encoder = job.encoder
  val camera = job.camera
  val offscreen = job.offscreen
  val output = job.output

  // When running is false the whole render pass is skipped.
  if (job.running.get()) {
   // Frame pacing: skip drawing until the timer's next deadline has passed
   val timer = job.frameTimer
   val skipFrame: Boolean
   // Pacing example: with nextTime 66, interval 33 and elapsed 70 ms, the frame is drawn and
   // nextTime becomes 99; at elapsed 80 the next pass skips. Deadlines advance one interval per
   // drawn frame, not to the current time, so after a stall several passes in a row draw.
   if (!timer.enabled) {
    skipFrame = false
   } else {
    val elapsed: Long = SystemClock.elapsedRealtime() - timer.startTime
    val next = timer.nextTime
    if (next < elapsed) {
     timer.nextTime = next + timer.interval
     skipFrame = false
    } else {
     skipFrame = true
    }
   }

   // Draw the camera texture into the offscreen framebuffer
   if (offscreen.available.get() && output.available.get() && offscreen.makeCurrent()) {
    (output.cameraTexture as CameraTexture).surfaceTexture.updateTexImage()
    val handles = IntArray(2)
    val texture = output.cameraTexture as CameraTexture
    GlUtil.checkGlError("drawCamera start")
    // Draws into the camera texture's framebuffer rather than the default surface.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, (texture.frameBuffer.ids as IntArray)[0])
    val surfaceTexture: SurfaceTexture = texture.surfaceTexture
    val textureMatrix = texture.textureMatrix
    // The transform is read after updateTexImage so the texture matrix matches the frame just
    // latched.
    surfaceTexture.getTransformMatrix(textureMatrix)
    GLES20.glViewport(0, 0, texture.width, texture.height)
    GLES20.glUseProgram(texture.program)
    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
    (texture.vertices as Buffer).position(0)
    // Vertices interleave 3 position floats and 2 texture floats, a 20-byte stride (5 × 4 bytes);
    // moving the buffer to position 3 points the same data at the texture coordinates.
    GLES20.glVertexAttribPointer(texture.positionHandle, 3, GLES20.GL_FLOAT, false, 20, texture.vertices)
    GLES20.glEnableVertexAttribArray(texture.positionHandle)
    (texture.vertices as Buffer).position(3)
    GLES20.glVertexAttribPointer(texture.texCoordHandle, 2, GLES20.GL_FLOAT, false, 20, texture.vertices)
    GLES20.glEnableVertexAttribArray(texture.texCoordHandle)
    GLES20.glUniformMatrix4fv(texture.mvpMatrixHandle, 1, false, texture.mvpMatrix, 0)
    GLES20.glUniformMatrix4fv(texture.texMatrixHandle, 1, false, textureMatrix, 0)
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
    // Camera frames are external OES textures, so they bind to GL_TEXTURE_EXTERNAL_OES, not
    // GL_TEXTURE_2D.
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture.textureIds[0])
    // Four vertices drawn as a triangle strip cover the full quad.
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    handles[0] = texture.texCoordHandle
    handles[1] = texture.positionHandle
    for (index in 0 until 2) {
     GLES20.glDisableVertexAttribArray(handles[index])
    }
    // Unbinding texture, program and framebuffer returns GL to default state before other contexts
    // draw.
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    GLES20.glUseProgram(0)
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    GlUtil.checkGlError("drawCamera end")
    offscreen.swapBuffers()
   }

   if (!frameQueue.isEmpty() && output.available.get()) {
    try {
     if (frameQueue.take() != null) {
      throw ClassCastException()
     }
    } catch (e: InterruptedException) {
     Thread.currentThread().interrupt()
     return
    }
    throw NullPointerException()
   }

   // Mode ordinal 0 forces mirroring on, 1 forces it off and 2 uses mirrorEnabled; rotation below
   // follows the same pattern.
   val mirror = when (job.transformMode.ordinal) {
    0 -> true
    1 -> false
    2 -> job.mirrorEnabled
    else -> throw NoWhenBranchMatchedException()
   }

   val rotate = when (job.transformMode.ordinal) {
    0 -> true
    1 -> false
    2 -> job.rotationEnabled
    else -> throw NoWhenBranchMatchedException()
   }

   // The output frame is prepared once when any of the three consumers is available.
   if (camera.available.get() || encoder.available.get()
    || job.recorder.available.get()) {
    output.prepareFrame(false)
   }

   if (camera.available.get() && output.available.get() && !skipFrame) {
    val width = job.width
    val height = job.height
    if (camera.makeCurrent()) {
     // The camera copy renders at the job's frame size, while the encoder call passes 0 for both
     // dimensions.
     output.renderTo(mirror, width, height)
     camera.swapBuffers()
    }
   }

   if (encoder.available.get() && output.available.get() && !skipFrame && encoder.makeCurrent()) {
    output.renderTo(mirror, 0, 0)
    encoder.swapBuffers()
   }

   if (surface.available.get() && output.available.get() && !skipFrame) {
    // Screen size falls back to the frame size when unset
    var targetWidth = job.screenWidth
    if (targetWidth == 0) {
     targetWidth = job.width
    }
    var targetHeight = job.screenHeight
    if (targetHeight == 0) {
     targetHeight = job.height
    }

    if (offscreen.makeCurrent()) {
     // The output is prepared with true on the offscreen context before the screen draw.
     output.prepareFrame(true)
     offscreen.swapBuffers()
    }

    if (surface.makeCurrent()) {
     val mode = job.scaleMode
     val screen = output.screen as ScreenRenderer
     GlUtil.checkGlError("drawScreen start")
     val matrix = screen.mvpMatrix
     // Scaling by 1 and rotating by 0 degrees leave the matrix as the identity.
     Matrix.setIdentityM(matrix, 0)
     Matrix.scaleM(matrix, 0, 1.0f, 1.0f, 1.0f)
     Matrix.rotateM(matrix, 0, 0f, 0.0f, 0.0f, -1.0f)

     // Swap the content dimensions when rotated
     var contentHeight = screen.width
     val frameHeight = screen.height
     val contentWidth: Int
     // Rotate makes content portrait, otherwise landscape: a 1920×1080 or 1080×1920 screen texture
     // gives 1080 wide by 1920 tall with rotate and 1920 by 1080 without.
     if (contentHeight.toFloat() / frameHeight >= 1.0f) {
      contentWidth = if (rotate) frameHeight else contentHeight
      if (!rotate) {
       contentHeight = frameHeight
      }
     } else {
      contentWidth = if (rotate) contentHeight else frameHeight
      if (rotate) {
       contentHeight = frameHeight
      }
     }

     val viewport: Viewport
     if (mode == ScaleMode.NONE) {
      viewport = Viewport(0, 0, targetWidth, targetHeight)
     } else {
      val contentRatio = contentWidth.toFloat() / contentHeight
      val targetRatio = targetWidth.toFloat() / targetHeight
      var x = 0
      val y: Int
      // Adjust fits all content inside the target: 1920×1080 content in a 1080×1080 target gives
      // scaledHeight 1080*1080/1920 = 607 and y = (607-1080)/-2 = 236, a viewport of (0, 236,
      // 1080, 607).
      if (mode == ScaleMode.Adjust) {
       if (contentRatio > targetRatio) {
        val scaledHeight = contentHeight * targetWidth / contentWidth
        y = (scaledHeight - targetHeight) / -2
        targetHeight = scaledHeight
       } else {
        val scaledWidth = contentWidth * targetHeight / contentHeight
        x = (scaledWidth - targetWidth) / -2
        y = 0
        targetWidth = scaledWidth
       }
      } else if (!(contentRatio > targetRatio)) {
       val scaledHeight = contentHeight * targetWidth / contentWidth
       y = (scaledHeight - targetHeight) / -2
       targetHeight = scaledHeight
      } else {
       val scaledWidth = contentWidth * targetHeight / contentHeight
       x = (scaledWidth - targetWidth) / -2
       y = 0
       targetWidth = scaledWidth
      }
      viewport = Viewport(x, y, targetWidth, targetHeight)
     }

     // The viewport may start at a negative offset or extend past the surface; GL clips the parts
     // outside it.
     GLES20.glViewport(viewport.x, viewport.y, viewport.width, viewport.height)
     screen.draw()
     surface.swapBuffers()
    }
   }
  }
 }
 }
 }
}
