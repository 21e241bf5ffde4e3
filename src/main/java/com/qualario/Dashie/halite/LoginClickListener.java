/*
 * Gives each login-screen button its own listener, with the kind set at construction selecting the
 * login, cancel or help handler.
 */
package com.qualario.Dashie.halite;

import android.view.View;

/**
 * Login screen click listeners.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final int kind;
    public final HaLoginActivity activity;

    public LoginClickListener(HaLoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Kinds other than 0 and 1 all fall to the help handler.
        switch (this.kind) {
            case 0 -> HaLoginActivity.onLoginClick(this.activity, v);
            case 1 -> HaLoginActivity.onCancelClick(this.activity, v);
            default -> HaLoginActivity.onHelpClick(this.activity, v);
        }

    }
}
