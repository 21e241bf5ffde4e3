package app.control

import app.resources2.SplashBridge
import com.qualario.Dashie.MainActivity
import common.ActivityTask
import android.util.Log

/**
 * Device Controls Coordinator - holds the device control sub-modules.
 */
class DeviceControlsCoordinator(
    val activity: MainActivity
) {
    // Sub-module helpers
    val helper = VolumeManager(activity)
    /**
     * Constructed eagerly with the coordinator; any side effects of these constructors run before
     * the init log line.
     */
    val brightnessManager = BrightnessManager(activity)
    val playerHelper = SplashBridge(activity)
    /**
     * The integer argument selects ActivityTask behaviour; the dispatcher's kind 6 routes through
     * secondHelper.
     */
    val firstHelper = ActivityTask(activity, 7)
    val secondHelper = ActivityTask(activity, 6)

    companion object {
        private const val TAG = "DeviceControlsCoord"
    }

    init {
        Log.i(TAG, "DeviceControlsCoordinator initialized")
    }

    /**
     * Start observing system brightness changes.
     */
    fun startBrightnessObserving() {
        // Observation starts only when this is called, not in init.
        brightnessManager.startObserving()
    }
}
