/*
 * Adapts HaliteSidebarController setting handlers to Kotlin's one-argument Function1, so a single
 * class can serve as the change callback for many settings. invoke casts the incoming value to the
 * type the chosen handler takes and returns that handler's result unchanged.
 */
package com.qualario.Dashie.halite;

import kotlin.jvm.functions.Function1;

public final class HaliteSidebarValueCallback implements Function1 {
    public final int kind;
    public final HaliteSidebarController controller;
    public HaliteSidebarValueCallback(HaliteSidebarController haliteSidebarController, int kind) {
        this.kind = kind;
        this.controller = haliteSidebarController;
    }
    @Override // Function1
    public final Object invoke(Object value) {
        boolean visible;
        switch (this.kind) {
            case 0:
                boolean locked = ((Boolean) value).booleanValue();
                return HaliteSidebarController.onLockStateChanged(this.controller, locked);
            case 1:
                visible = ((Boolean) value).booleanValue();
                return HaliteSidebarController.applyBetaVisibility(this.controller, visible);
            case 2:
                String message = (String) value;
                return HaliteSidebarController.showRestartMessage(this.controller, message);
            case 3:
                boolean active = ((Boolean) value).booleanValue();
                return HaliteSidebarController.handleBetaActive(this.controller, active);
            case 4:
                // Kinds 4 and 8 keep the Integer boxed, so a null passes through to the
                // controller. These two handlers also take the value before the controller rather
                // than after it.
                Integer minutes = (Integer) value;
                return HaliteSidebarController.forwardAutoReloadStale(minutes, this.controller);
            case 5:
                boolean voiceEnabled = ((Boolean) value).booleanValue();
                return HaliteSidebarController.forwardVoiceEnabled(this.controller, voiceEnabled);
            case 6:
                boolean wifiLockEnabled = ((Boolean) value).booleanValue();
                return HaliteSidebarController.forwardWifiLock(this.controller, wifiLockEnabled);
            case 7:
                String resolution = (String) value;
                return HaliteSidebarController.forwardRtspResolution(this.controller, resolution);
            case 8:
                Integer fps = (Integer) value;
                return HaliteSidebarController.forwardRtspFps(fps, this.controller);
            case 9:
                boolean shown = ((Boolean) value).booleanValue();
                return HaliteSidebarController.updateAudioVisibility(this.controller, shown);
            case 10:
                boolean pingEnabled = ((Boolean) value).booleanValue();
                return HaliteSidebarController.forwardWebsocketPing(this.controller, pingEnabled);
            // Every kind from 11 up, and any negative kind, is treated as the RTSP enabled flag.
            default:
                boolean rtspEnabled = ((Boolean) value).booleanValue();
                return HaliteSidebarController.forwardRtspEnabled(this.controller, rtspEnabled);
        }
    }
}
