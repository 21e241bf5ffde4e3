/*
 * Wraps a Window with a selector so a DialogHelper system-bar call can be deferred as a Runnable.
 * 0 applies the legacy immersive flags, and any other value hides the system bars.
 */
package com.qualario.Dashie.halite.sidebar.dialogs;

import android.view.Window;

/** Runnable that applies a {@link DialogHelper} system-bar setting to a single Window. */
public final class WindowRunnable implements Runnable {
    public final int type;
    public final Window window;

    public WindowRunnable(Window window, int i) {
        this.type = i;
        this.window = window;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                DialogHelper.setLegacyImmersiveFlags(this.window);
                return;
            default:
                DialogHelper.hideSystemBars(this.window);
                return;
        }
    }
}
