package app.control

import app.resources2.SplashBridge
import com.qualario.Dashie.MainActivity
import common.ActivityTask
import android.util.Log

/**
 * Device Controls Coordinator - holds the device control sub-modules.
 */
class DeviceControlsCoordinator(
    @JvmField val activity: MainActivity
) {
    // Sub-module helpers
    @JvmField val volumeManager = VolumeManager(activity)
    /**
     * Constructed eagerly with the coordinator; any side effects of these constructors run before
     * the init log line.
     */
    @JvmField val brightnessManager = BrightnessManager(activity)
    @JvmField val settingsLauncher = SplashBridge(activity)
    /**
     * The integer argument selects ActivityTask behaviour: 7 connectivity, 6 system dark mode.
     */
    @JvmField val connectivity = ActivityTask(activity, 7)
    @JvmField val darkMode = ActivityTask(activity, 6)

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
