package com.qualario.Dashie.halite;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Sidebar callbacks taking one argument.
 */
public final class SidebarBooleanCallback implements Function1 {
    public final int kind;
    public final HaliteSidebarCallbacks callbacks;

    public SidebarBooleanCallback(HaliteSidebarCallbacks callbacks, int kind) {
        this.kind = kind;
        this.callbacks = callbacks;
    }

    @Override
    public final Object invoke(Object value) {
        // Despite the class name, kinds 10 and 13 expect a Function1, 11 an a4.a_2, and 12 and 14 an
        // Integer; every other kind expects a Boolean.
        return switch (this.kind) {
            case 0 -> HaliteSidebarCallbacks.applyKeepScreenOn(this.callbacks, (Boolean) value);
            case 1 -> HaliteSidebarCallbacks.notifyRtspMotionDetectionChanged(this.callbacks, (Boolean) value);
            case 2 -> HaliteSidebarCallbacks.notifyApiEnabledChanged(this.callbacks, (Boolean) value);
            case 3 -> HaliteSidebarCallbacks.applyShowResponses(this.callbacks, (Boolean) value);
            case 4 -> HaliteSidebarCallbacks.applyMicMuted(this.callbacks, (Boolean) value);
            case 5 -> HaliteSidebarCallbacks.applyLockToApp(this.callbacks, (Boolean) value);
            case 6 -> HaliteSidebarCallbacks.applyVoiceEnabled(this.callbacks, (Boolean) value);
            case 7 -> HaliteSidebarCallbacks.applySampleCollection(this.callbacks, (Boolean) value);
            case 8 -> HaliteSidebarCallbacks.handleTelemetryToggle(this.callbacks, (Boolean) value);
            case 9 -> HaliteSidebarCallbacks.applyDarkMode(this.callbacks, (Boolean) value);
            case 10 -> HaliteSidebarCallbacks.requestCameraAccess(this.callbacks, (Function1) value);
            case 11 -> HaliteSidebarCallbacks.requestStorageAccess(this.callbacks, (Function0) value);
            case 12 -> HaliteSidebarCallbacks.forwardBrightnessChange(this.callbacks, (Integer) value);
            case 13 -> HaliteSidebarCallbacks.launchFolderPicker(this.callbacks, (Function1) value);
            case 14 -> HaliteSidebarCallbacks.applyManualBrightness(this.callbacks, (Integer) value);
            // Kind 15 and any higher value land here, so an out-of-range kind is treated as an
            // RTSP enable change.
            default -> HaliteSidebarCallbacks.notifyRtspEnabledChanged(this.callbacks, (Boolean) value);
        };

    }
}
