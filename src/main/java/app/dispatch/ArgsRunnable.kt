/*
 * Runs one branch of a `when` on taskType. Each branch casts target, payload and extra to the
 * types it expects. Nothing is checked when the object is built, so a mismatched argument only
 * shows up as a ClassCastException once run reaches that cast. Most branches pass the cast values
 * to a method or callback. The longer ones complete a completer, build a JavaScript call for a
 * WebView, or hand an executor to a font loader. Any taskType outside 0 to 12 goes to the else
 * branch.
 */
package app.dispatch

import I0.A_2
import android.app.AlertDialog
import android.hardware.camera2.CameraCaptureSession
import android.util.Log
import android.view.Surface
import app.wakeword.WakeWordManager
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.halite.sidebar.DialogPickers
import com.qualario.Dashie.halite.voice.HaVoiceService
import com.qualario.Dashie.halite.voice.HaliteVoiceController
import org.json.JSONObject
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import w.J_2

/** Runs one of several small tasks, chosen by [taskType], on [target], [payload] and [extra]. */
class ArgsRunnable(
    val target: Any?,
    val payload: Any?,
    val extra: Any?,
    val taskType: Int
) : Runnable {

    override fun run() {
        // Codes are not validated: a code with no branch of its own goes to the else branch, and
        // its casts are what fail.
        when (taskType) {
            0 -> {
                val processor = target as G.DefaultSurfaceProcessor
                val releasedAction = payload as Runnable
                val activeAction = extra as Runnable
                // processor.isReleased is read when the task runs, so the choice reflects its state at that
                // time.
                if (processor.isReleased) releasedAction.run() else activeAction.run()
            }
            1 -> {
                val processor = target as G.DefaultSurfaceProcessor
                val outputSurface = payload as w.s_2
                val completer = extra as N.Completer
                try {
                    processor.glRenderer.l(outputSurface)
                    // The completer is set to null only after l returns. A RuntimeException from l
                    // goes to setException instead, and any other Throwable leaves this branch
                    // without completing the completer.
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }
            2 -> {
                val handler = target as A.e_2
                handler.b(payload as G.s_2, extra as Map.Entry<*, *>)
            }
            3 -> {
                val activity = target as MainActivity
                val base64Audio = payload as String
                val metadata = extra as String
                Log.d("LiveSampleUpload", "📤 Evaluating JavaScript callback")
                val script = StringBuilder()
                // The generated script first checks that the page defines the handler, and logs to
                // the page console when it does not, so a missing handler does not raise a
                // JavaScript error.
                script.append("if (window.onLiveWakeWordSampleCollected) { ")
                script.append("console.log('[LiveSample] Callback invoked from Android'); ")
                script.append("window.onLiveWakeWordSampleCollected(")
                // JSONObject.quote wraps the value in double quotes and escapes quotes and
                // backslashes, so the audio and metadata become valid JavaScript string literals;
                // metadata {"id":1} becomes "{\"id\":1}".
                script.append(JSONObject.quote(base64Audio))
                script.append(", ")
                script.append(JSONObject.quote(metadata))
                script.append("); ")
                script.append("} else { ")
                script.append("console.log('[LiveSample] ERROR: window.onLiveWakeWordSampleCollected not defined'); ")
                script.append("}")
                val webView = activity.webView
                // WebView methods must be called on the thread that owns the WebView, normally the
                // main thread. The null callback discards the script's result.
                webView.evaluateJavascript(script.toString(), null)
            }
            4 -> {
                // Nothing builds kind 4: DialogPickers runs this step inline.
            }
            5 -> {
                val service = target as HaVoiceService
                val state = payload as HaVoiceService.VoiceState
                val ttsAudio = extra as String
                HaVoiceService.applyPostedState(service, state, ttsAudio)
            }
            6 -> {
                val controller = target as HaliteVoiceController
                val state = payload as HaVoiceService.VoiceState
                val text = extra as String
                HaliteVoiceController.showVoiceState(controller, state, text)
            }
            7 -> {
                val manager = target as WakeWordManager
                val audio = payload as ByteArray
                val metadata = extra as String
                // When onWavSample is null, the sample is dropped without error.
                manager.onWavSample?.invoke(audio, metadata)
            }
            8 -> {
                val holder = target as C.j_2
                val audio = payload as ByteArray
                val format = extra as String
                // A null callback drops the result. Here the arguments are true, the audio, the
                // format and null; SwitchRunnable kind 25 calls the same method with false, null,
                // null and the error message.
                val callback = holder.d as V0.d_2?
                callback?.d(true, audio, format, null)
            }
            9 -> {
                val client = target as h1.b_2
                val audio = payload as ByteArray
                val format = extra as String
                client.n?.invoke(audio, format)
            }
            10 -> {
                val sessionHolder = target as q.k_2
                val session = payload as CameraCaptureSession
                val surface = extra as Surface
                q.b_2.a(sessionHolder.a, session, surface)
            }
            11 -> {
                val loader = target as e2.g_2
                val loaderCallback = payload as A4.a_2
                val executor = extra as ThreadPoolExecutor
                try {
                    // A null result is turned into a RuntimeException, so it takes the same catch
                    // path as any other failure.
                    val fontProvider: A_2 = A.l_2.g(loader.a)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = fontProvider.b as t0.q_2
                    // Assigning inside synchronized on metadataLoader.d makes the write visible to
                    // any thread that later synchronizes on that same object.
                    synchronized(metadataLoader.d) {
                        metadataLoader.f = executor
                    }
                    (fontProvider.b as t0.i_2).a(t0.l_2(loaderCallback, executor))
                } catch (t: Throwable) {
                    // On any Throwable the callback receives the error, and the executor is shut
                    // down. Shutdown rejects new tasks but lets tasks already queued finish.
                    loaderCallback.y(t)
                    executor.shutdown()
                }
            }
            12 -> {
                val camera = target as J_2
                val executor = payload as Executor
                val listener = extra as E0.e_2
                camera.G(executor, listener)
            }
            else -> {
                val sequentialExecutor = target as A.SequentialExecutor
                val task = payload as B.l_2
                val completer = extra as N.Completer
                // Reached by every taskType other than 0 to 12.
                sequentialExecutor.execute(p.i_2(task, 15, completer))
            }
        }
    }
}
