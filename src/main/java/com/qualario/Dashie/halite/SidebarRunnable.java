/*
 * A Runnable bound to the sidebar callbacks whose kind selects between injecting the telemetry
 * bridge and reapplying immersive mode.
 */
package com.qualario.Dashie.halite;

/**
 * Sidebar runnables.
 */
public final class SidebarRunnable implements Runnable {
    public final int kind;
    public final HaliteSidebarCallbacks callbacks;

    public SidebarRunnable(HaliteSidebarCallbacks callbacks, int kind) {
        this.kind = kind;
        this.callbacks = callbacks;
    }

    @Override
    public final void run() {
        // Any kind except 0 reapplies immersive mode.
        switch (this.kind) {
            case 0 -> HaliteSidebarCallbacks.injectTelemetryBridge(this.callbacks);
            default -> HaliteSidebarCallbacks.reapplyImmersiveMode(this.callbacks);
        }

    }
}
