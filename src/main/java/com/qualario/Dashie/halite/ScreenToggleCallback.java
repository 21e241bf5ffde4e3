/*
 * Adapts a Kotlin one-argument function to the screen controller, unboxing the Boolean it receives
 * and returning whatever the chosen handler returns.
 */
package com.qualario.Dashie.halite;

/**
 * Screen toggle callbacks receiving a boolean.
 */
public final class ScreenToggleCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final HaliteScreenController controller;

    public ScreenToggleCallback(HaliteScreenController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final Object invoke(Object value) {
        // Unboxing throws NullPointerException on null and ClassCastException on a non-Boolean.
        boolean state = (Boolean) value;
        return switch (this.kind) {
            case 0 -> HaliteScreenController.onScreenStateChanged(this.controller, state);
            default -> HaliteScreenController.onDimStateChanged(this.controller, state);
        };

    }
}
