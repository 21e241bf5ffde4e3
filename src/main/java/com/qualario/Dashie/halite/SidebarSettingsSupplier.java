/*
 * Exposes SidebarSettingsHelper's current setting values as Kotlin Function0 suppliers, one per
 * setting, chosen by kind.
 */
package com.qualario.Dashie.halite;

import kotlin.jvm.functions.Function0;

public final class SidebarSettingsSupplier implements Function0<Object> {
    public final int kind;
    public final SidebarSettingsHelper helper;
    public SidebarSettingsSupplier(SidebarSettingsHelper sidebarSettingsHelper, int kind) {
        this.kind = kind;
        this.helper = sidebarSettingsHelper;
    }
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SidebarSettingsHelper.supplyApiEnabled(this.helper);
            case 1:
                return SidebarSettingsHelper.supplyVoiceEnabled(this.helper);
            case 2:
                return SidebarSettingsHelper.supplyRtspFps(this.helper);
            case 3:
                return SidebarSettingsHelper.supplyManualBrightness(this.helper);
            default:
                return SidebarSettingsHelper.supplyDarkMode(this.helper);
        }
    }
}
