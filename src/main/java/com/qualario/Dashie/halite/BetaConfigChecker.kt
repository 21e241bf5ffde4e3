package com.qualario.Dashie.halite

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlin.concurrent.thread

/**
 * Tells whether the beta features period is on: it lasts while the installed build is a beta
 * build, whose version name ends in "B" ("2.21.2B-halite"). The answer arrives on the main thread.
 */
object BetaConfigChecker {
    private const val TAG = "BetaConfigChecker"

    fun isBetaActive(context: Context, callback: (Boolean) -> Unit) {
        // Runs the package lookup off the caller's thread. The callback is posted back to the main
        // thread.
        thread {
            val active = try {
                val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
                // "2.21.2B-halite" is cut to "2.21.2B", which ends in "B". A name without "-" is
                // checked whole. A missing name becomes "" and gives false.
                versionName.substringBefore("-").endsWith("B")
            } catch (e: Exception) {
                Log.w(TAG, "Version not readable: ${e.message}")
                false
            }
            // Posted on failure too, so the callback always runs exactly once.
            Handler(Looper.getMainLooper()).post { callback(active) }
        }
    }
}
