/*
 * Gives each URL setup screen control its own listener, the kind picking the get-started, privacy,
 * terms or exit handler.
 */
package com.qualario.Dashie.halite;

import android.view.View;

/**
 * URL setup click listeners.
 */
public final class UrlSetupClickListener implements View.OnClickListener {
    public final int kind;
    public final HaUrlSetupActivity activity;

    public UrlSetupClickListener(HaUrlSetupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Kind 3 and any value outside 0 to 3 go to the exit handler.
        switch (this.kind) {
            case 0 -> HaUrlSetupActivity.onGetStartedClick(this.activity, v);
            case 1 -> HaUrlSetupActivity.onPrivacyClick(this.activity, v);
            case 2 -> HaUrlSetupActivity.onTermsClick(this.activity, v);
            default -> HaUrlSetupActivity.onExitClick(this.activity, v);
        }

    }
}
