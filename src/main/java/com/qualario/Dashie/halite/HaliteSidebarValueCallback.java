package com.qualario.Dashie.halite;

import kotlin.jvm.functions.Function1;

/**
 * Routes one value callback to a controller handler chosen by kind. The cast applied to the
 * incoming value depends on the kind, so a wrong kind for a given producer throws
 * ClassCastException.
 */
public final class HaliteSidebarValueCallback implements Function1 {
    public final int kind;
    public final HaliteSidebarController controller;
    public HaliteSidebarValueCallback(HaliteSidebarController haliteSidebarController, int i) {
        this.kind = i;
        this.controller = haliteSidebarController;
    }
    @Override // Function1
    public final Object invoke(Object obj) {
        boolean visible;
        // Kinds 0 to 10 are matched explicitly. Any other kind, including negatives, falls to the
        // RTSP-enabled handler and expects a Boolean.
        switch (this.kind) {
            case 0:
                // Unboxing throws NullPointerException if a null Boolean is delivered.
                boolean locked = ((Boolean) obj).booleanValue();
                return HaliteSidebarController.onLockStateChanged(this.controller, locked);
            case 1:
                visible = ((Boolean) obj).booleanValue();
                return HaliteSidebarController.applyBetaVisibility(this.controller, visible);
            case 2:
                String response = (String) obj;
                return HaliteSidebarController.showRestartMessage(this.controller, response);
            case 3:
                boolean active = ((Boolean) obj).booleanValue();
                return HaliteSidebarController.handleBetaActive(this.controller, active);
            case 4:
                Integer seconds = (Integer) obj;
                // The argument order here is value first, then controller, unlike the boolean
                // cases.
                return HaliteSidebarController.forwardAutoReloadStale(seconds, this.controller);
            case 5:
                boolean enabled = ((Boolean) obj).booleanValue();
                return HaliteSidebarController.forwardVoiceEnabled(this.controller, enabled);
            case 6:
                boolean enabled2 = ((Boolean) obj).booleanValue();
                return HaliteSidebarController.forwardWifiLock(this.controller, enabled2);
            case 7:
                String resolution = (String) obj;
                return HaliteSidebarController.forwardRtspResolution(this.controller, resolution);
            case 8:
                Integer fps = (Integer) obj;
                return HaliteSidebarController.forwardRtspFps(fps, this.controller);
            case 9:
                boolean shown = ((Boolean) obj).booleanValue();
                return HaliteSidebarController.updateAudioVisibility(this.controller, shown);
            case 10:
                boolean connected = ((Boolean) obj).booleanValue();
                return HaliteSidebarController.forwardWebsocketPing(this.controller, connected);
            default:
                boolean enabled3 = ((Boolean) obj).booleanValue();
                return HaliteSidebarController.forwardRtspEnabled(this.controller, enabled3);
        }
    }
}
