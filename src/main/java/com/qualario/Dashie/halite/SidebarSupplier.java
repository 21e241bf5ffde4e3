/*
 * Gives the sidebar Kotlin no-argument functions backed by static HaliteSidebarCallbacks methods;
 * the kind set at construction selects one of seventeen and invoke returns its result, so queries
 * such as the RTSP URL or current brightness and actions such as restarting the server share one
 * class.
 */
package com.qualario.Dashie.halite;

import kotlin.jvm.functions.Function0;

/**
 * Sidebar callbacks taking no argument.
 */
public final class SidebarSupplier implements Function0 {
    public final int kind;
    /**
     * Every kind is routed with this same callbacks instance, so all functions built from it act
     * on that one object.
     */
    public final HaliteSidebarCallbacks callbacks;

    public SidebarSupplier(HaliteSidebarCallbacks callbacks, int kind) {
        this.kind = kind;
        this.callbacks = callbacks;
    }

    @Override
    public final Object invoke() {
        return switch (this.kind) {
            case 0 -> HaliteSidebarCallbacks.rtspStreamUrlOrEmpty(this.callbacks);
            case 1 -> HaliteSidebarCallbacks.isRtspRunning(this.callbacks);
            case 2 -> HaliteSidebarCallbacks.restartRtspServer(this.callbacks);
            case 3 -> HaliteSidebarCallbacks.invokeExitApp(this.callbacks);
            case 4 -> HaliteSidebarCallbacks.resetAuthCache(this.callbacks);
            case 5 -> HaliteSidebarCallbacks.isDarkModeEnabled(this.callbacks);
            case 6 -> HaliteSidebarCallbacks.isDarkModeAvailable(this.callbacks);
            case 7 -> HaliteSidebarCallbacks.hasCameraAccess(this.callbacks);
            case 8 -> HaliteSidebarCallbacks.checkMicrophonePermission(this.callbacks);
            case 9 -> HaliteSidebarCallbacks.canWriteBrightness(this.callbacks);
            case 10 -> HaliteSidebarCallbacks.refreshBrightnessOnUi(this.callbacks);
            case 11 -> HaliteSidebarCallbacks.currentBrightness(this.callbacks);
            case 12 -> HaliteSidebarCallbacks.startBrightnessObservation(this.callbacks);
            case 13 -> HaliteSidebarCallbacks.stopBrightnessObservation(this.callbacks);
            case 14 -> HaliteSidebarCallbacks.hasStorageAccess(this.callbacks);
            case 15 -> HaliteSidebarCallbacks.scheduleImmersiveMode(this.callbacks);
            // Kind 16 and any out-of-range value reapply immersive mode, the same action
            // SidebarRunnable runs for its default.
            default -> HaliteSidebarCallbacks.reapplyImmersiveMode(this.callbacks);
        };

    }
}
