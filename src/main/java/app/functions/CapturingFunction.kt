/*
 * Runs one of eleven one-argument behaviours chosen by an integer selector, with the captured
 * object serving as the receiver or context for that behaviour. A caller builds an instance with a
 * selector and a captured value, then passes it wherever a function of one argument is expected.
 * Each call casts both the captured value and the argument to the types its branch needs, so a
 * mismatched pair throws ClassCastException. The error branches log first and then post follow-up
 * work to a handler, so their effects run later on that handler's thread.
 */
package app.functions

import android.util.Log
import app.coroutine.UdpClient
import app.network.Config
import app.dispatch.SwitchRunnable
import app.wakeword.WakeWordManager
import app.wakeword.callbacks.CallbackRunnable
import com.qualario.Dashie.halite.CameraMotionDetector
import com.qualario.Dashie.halite.HaUrlSetupActivity
import com.qualario.Dashie.halite.MotionWakeManager
import com.qualario.Dashie.halite.sidebar.SettingsCallbacks
import com.qualario.Dashie.halite.sidebar.SettingsWiring
import i4.g_2
import io.ktor.network.sockets.SocketOptions
import speech.DeepgramConnectionManager
import t4.b_2
import t4.c_2
import standin.CameraFrameSource

/**
 * Single-argument functions that need captured state.
 * The selector picks the body, [captured] carries the context.
 * See [DispatchFunction] for the variant without captured state.
 */
class CapturingFunction(
    @JvmField val selector: Int,
    @JvmField val captured: Any?,
) : (Any?) -> Any? {

    /**
     * Selects the fallback branch: selector 10 matches none of 0 to 9, so invoke calls e(null) on
     * the target, which is stored as the captured value.
     */
    constructor(target: c_2, extra: b_2) : this(10, target)

    /**
     * Branches that only cause side effects return Unit, while the others return whatever their
     * delegate or check produces.
     */
    override fun invoke(p1: Any?): Any? =
        when (selector) {
            0 -> {
                val address = p1 as String?
                // Family ordinals: 0 = IPv4 only, 1 = IPv6 only, 2 = any address.
                when ((captured as AddressFilter).addressType.ordinal) {
                    0 -> address != null && !address.contains(":", false)
                    1 -> address != null && address.contains(":", false)
                    2 -> true
                    else -> throw NoWhenBranchMatchedException()
                }
            }

            1 -> {
                (captured as AbstractCollection<*>).let {
                    // The identity check stops a collection that contains itself from recursing
                    // forever while being rendered as text; a null element becomes "null".
                    if (p1 === it) {
                        "(this Collection)"
                    } else {
                        p1.toString()
                    }
                }
            }

            // Branches 2 to 5 pass the captured object and the cast argument to a static helper
            // and return that helper's result.
            2 -> {
                CameraMotionDetector.processImage(captured as CameraMotionDetector, (p1 as CameraFrameSource.Frame))
            }

            3 -> {
                HaUrlSetupActivity.setBetaVisibility(captured as HaUrlSetupActivity, (p1 as Boolean))
            }

            4 -> {
                MotionWakeManager.onMessage(captured as MotionWakeManager, (p1 as String?))
            }

            5 -> {
                SettingsWiring.onVoiceEnabledToggled(captured as SettingsCallbacks, (p1 as Boolean))
            }

            6 -> {
                val manager = captured as DeepgramConnectionManager
                val error = p1 as String
                Log.e("DeepgramConnectionMgr", "Deepgram connection error: $error")
                // The flag is cleared before the callback is posted, so the callback already sees
                // the manager as disconnected.
                manager.isConnected = false
                manager.mainHandler.post(CallbackRunnable(manager, error, 1))
                Unit
            }

            7 -> {
                val manager = captured as WakeWordManager
                val error = p1 as String
                Log.e("WakeWordManager", "Edge Impulse error: $error")
                // The error text travels inside the posted runnable, so it is handled on the
                // handler's thread rather than the caller's.
                manager.handler.post(SwitchRunnable(manager, 24, error))
                Unit
            }

            8 -> {
                (captured as g_2).a(p1 as Int)
            }

            9 -> {
                val client = captured as UdpClient
                (p1 as SocketOptions.UDPSocketOptions).apply {
                    // Broadcast is enabled only when the client's mode equals Config.BROADCAST.
                    broadcast = client.mode == Config.BROADCAST
                    receiveBufferSize = 0
                }
                Unit
            }

            else -> {
                (captured as c_2).e(null)
                Unit
            }
        }
}
