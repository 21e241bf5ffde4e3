package com.qualario.Dashie

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.qualario.Dashie.halite.HalitePreferences

/**
 * Starts BootLaunchService after boot when "start on boot" is on.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Other broadcasts, and boots with start on boot off, are ignored.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED || !HalitePreferences(context).startOnBoot) return
        // A foreground service, because background service starts from a receiver are restricted.
        context.startForegroundService(Intent(context, BootLaunchService::class.java))
    }
}
