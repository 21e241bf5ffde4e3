package com.qualario.Dashie

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import app.dispatch.SwitchRunnable

/**
 * Started at boot when "start on boot" is on: wakes the screen, launches MainActivity, then stops
 * itself a few seconds later.
 */
class BootLaunchService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The channel must exist before the notification uses it; recreating an existing channel
        // changes nothing.
        val channel = NotificationChannel("boot_launch", "Start on boot", NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        // startForeground must follow startForegroundService promptly, or the system stops the
        // app.
        startForeground(
            1,
            Notification.Builder(this, "boot_launch")
                .setContentTitle("Starting Dashie")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .build()
        )

        @Suppress("DEPRECATION")
        val wakeLock = (getSystemService(POWER_SERVICE) as PowerManager).newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "DashieLite:BootLaunch"
        )
        // Ten-second timeout: the lock frees itself even if the delayed release never runs.
        wakeLock.acquire(10_000L)

        Log.i("BootLaunchService", "Start on boot: launching MainActivity")
        // NEW_TASK is required to start an activity from a service.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

        // Five seconds on, the wake lock is released and the service stops (SwitchRunnable kind 4)
        Handler(mainLooper).postDelayed(SwitchRunnable(wakeLock, 4, this), 5_000L)
        // Not restarted if killed, so the boot launch happens at most once.
        return START_NOT_STICKY
    }
}
