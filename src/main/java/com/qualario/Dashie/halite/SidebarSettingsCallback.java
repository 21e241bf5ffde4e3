/*
 * Adapts SidebarSettingsHelper's apply methods to Function1 so they can serve as change callbacks.
 * invoke casts the value to Boolean or String, as the chosen method needs, and returns that
 * method's result.
 */
package com.qualario.Dashie.halite;

import kotlin.jvm.functions.Function1;

public final class SidebarSettingsCallback implements Function1<Object, Object> {
    public final int kind;
    public final SidebarSettingsHelper helper;
    public SidebarSettingsCallback(SidebarSettingsHelper sidebarSettingsHelper, int kind) {
        this.kind = kind;
        this.helper = sidebarSettingsHelper;
    }
    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return SidebarSettingsHelper.applyKeepScreenOn(this.helper, ((Boolean) value).booleanValue());
            case 1:
                return SidebarSettingsHelper.applyVoiceEnabled(this.helper, ((Boolean) value).booleanValue());
            case 2:
                return SidebarSettingsHelper.applyRtspResolution(this.helper, (String) value);
            case 3:
                return SidebarSettingsHelper.applyApiEnabled(this.helper, ((Boolean) value).booleanValue());
            default:
                return SidebarSettingsHelper.applyResponseHandling(this.helper, (String) value);
        }
    }
}
