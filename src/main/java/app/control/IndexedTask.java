package app.control;

/**
 * Runnable that applies a brightness or volume change at a specific level.
 * The type int indicates the task variant:
 * 0 = set screen brightness level
 * any other value = set media volume level.
 */
public final class IndexedTask implements Runnable {

    public final int type;
    public final DeviceControlsCoordinator owner;
    public final int level;

    /**
     * Constructs the task.
     *
     * @param owner The DeviceControlsCoordinator that applies the control change.
     * @param level The target brightness or volume level.
     * @param type  The task type int selecting which control to apply.
     */
    public IndexedTask(DeviceControlsCoordinator owner, int level, int type) {
        this.type = type;
        this.owner = owner;
        this.level = level;
    }

    /**
     * Applies the change, routing to the correct operation by the task type int.
     */
    @Override
    public final void run() {
        int level = this.level;
        // Only 0 means brightness; any other type int sets volume, so callers must pass 0 for
        // brightness.
        switch (this.type) {
            case 0:
                // The level is handed over unvalidated; range checks belong to the managers.
                this.owner.brightnessManager.setBrightnessLevel(level);
                return;
            default:
                this.owner.volumeManager.setVolume(level);
                return;
        }
    }
}
