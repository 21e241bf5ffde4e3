/*
 * Packs one of three deferred callbacks into a Runnable, with kind choosing the branch in run and
 * target holding the receiver, plus one number and one flag. Each constructor fixes kind, so run
 * can cast target to the matching type. Kind 0 sends volume and mute to the page's JavaScript,
 * kind 1 updates the sidebar volume UI, and kind 2 sets the voice coordinator's auto-record
 * config.
 */
package app.resources2

import android.util.Log
import com.qualario.Dashie.MainActivity
import com.qualario.Dashie.halite.HaliteSidebarController
import app.bridge.JsBridge
import wakeword.AutoRecordConfig

class CallbackRunnable : Runnable {
    val kind: Int
    val target: Any
    val number: Int
    val flag: Boolean

    /**
     * Kind 0: with percentage 40 and muted false, the page runs onNativeVolumeChange(40, false),
     * and only if window defines that function.
     */
    constructor(percentage: Int, activity: MainActivity, muted: Boolean) {
        this.kind = 0
        this.target = activity
        this.number = percentage
        this.flag = muted
    }
    /**
     * Kind 1 uses number and flag the same way as kind 0, but passes them to the sidebar
     * controller's static updateVolumeUi helper.
     */
    constructor(sidebarController: HaliteSidebarController, percentage: Int, muted: Boolean) {
        this.kind = 1
        this.flag = muted
        this.number = percentage
        this.target = sidebarController
    }
    /**
     * Kind 2: number is the recording duration and flag the auto-record setting; duration 10 with
     * autoRecord true becomes AutoRecordConfig(true, 10).
     */
    constructor(bridge: JsBridge, autoRecord: Boolean, duration: Int) {
        this.kind = 2
        this.target = bridge
        this.flag = autoRecord
        this.number = duration
    }

    override fun run() {
        when (kind) {
            // Reports the volume change to the page
            0 -> {
                (target as MainActivity).webView.evaluateJavascript(
                    "if (window.onNativeVolumeChange) { window.onNativeVolumeChange(" + this.number + ", " + this.flag + "); }",
                    null
                )
            }

            1 -> HaliteSidebarController.updateVolumeUi(target as HaliteSidebarController, this.number, this.flag)

            else -> {
                // A missing voice coordinator just leaves the config unchanged.
                val voiceCoordinator = (target as JsBridge).voiceController.activity.voiceCoordinator
                if (voiceCoordinator != null) {
                    voiceCoordinator.autoRecordConfig = AutoRecordConfig(this.flag, this.number)
                    Log.d(
                        "VoiceCoordinator",
                        "Wake word config: autoRecord=" + this.flag + ", duration=" + this.number
                    )
                }
            }
        }
    }
}
