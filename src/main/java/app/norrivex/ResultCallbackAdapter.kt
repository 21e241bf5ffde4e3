/*
 * Adapts a single result to one of four handlers chosen by kind. Kind 0 hands bytes to a thread
 * waiting on a CountDownLatch. Kinds 1 and 2 forward the stored target and argument, together with
 * the result, to HaTokenExtractor.handleTokenResult or LockDialogs.applyLockResult. The remaining
 * kind removes a pending Runnable from the target's handler b.
 */
package app.norrivex

import com.qualario.Dashie.halite.HaTokenExtractor
import com.qualario.Dashie.halite.HalitePreferences
import com.qualario.Dashie.halite.sidebar.dialogs.LockDialogs
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Single-argument callback whose behaviour is selected by [kind].
 */
class ResultCallbackAdapter(
    val target: Any?,
    val kind: Int,
    val argument: Any?
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?): Any? {
        when (kind) {
            0 -> {
                // Hand the received bytes to the waiting thread
                val ref = target as Ref.ObjectRef<ByteArray?>
                val latch = argument as CountDownLatch
                // The element is written before countDown, so the thread released from await reads
                // the stored bytes, which may be null.
                ref.element = result as ByteArray?
                latch.countDown()
                return Unit
            }
            1 -> return HaTokenExtractor.handleTokenResult(
                target as HalitePreferences,
                argument as (Boolean) -> Unit,
                result as HaTokenExtractor.TokenResult?
            )
            2 -> return LockDialogs.applyLockResult(
                target as LockDialogs,
                argument as String?,
                result as Boolean?
            )
            else -> {
                val handlerContext = target as l4.c_2
                val block = argument as Runnable
                handlerContext.b.removeCallbacks(block)
                return Unit
            }
        }
    }
}
