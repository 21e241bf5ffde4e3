/*
 * Turns boolean setting changes into ScreenDimmer updates through Kotlin's Function1. It passes
 * the shared HalitePreferences and the dimmer to a static handler chosen by kind.
 */
package com.qualario.Dashie.halite;

public final class ScreenDimmerCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final HalitePreferences preferences;
    public final ScreenDimmer dimmer;
    public ScreenDimmerCallback(HalitePreferences halitePreferences, ScreenDimmer screenDimmer, int kind) {
        this.kind = kind;
        this.preferences = halitePreferences;
        this.dimmer = screenDimmer;
    }
    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return ScreenDimmer.applyDimmingEnabled(this.preferences, this.dimmer, ((Boolean) value).booleanValue());
            case 1:
                boolean active = ((Boolean) value).booleanValue();
                return ScreenDimmer.applyDimmingActive(this.preferences, this.dimmer, active);
            default:
                return ScreenDimmer.applyDimmingDisabled(this.preferences, this.dimmer, ((Boolean) value).booleanValue());
        }
    }
}
