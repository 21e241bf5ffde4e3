/*
 * Binds the login activity to a kind so the URL, username and password fields each get a listener
 * forwarding focus changes to their own static handler.
 */
package com.qualario.Dashie.halite;

import android.view.View;

/**
 * Login screen focus listeners.
 */
public final class LoginFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final HaLoginActivity activity;

    public LoginFocusListener(HaLoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Any kind other than 0 or 1 is treated as the password field.
        switch (this.kind) {
            case 0 -> HaLoginActivity.onUrlFocusChanged(this.activity, v, hasFocus);
            case 1 -> HaLoginActivity.onUsernameFocusChanged(this.activity, v, hasFocus);
            default -> HaLoginActivity.onPasswordFocusChanged(this.activity, v, hasFocus);
        }

    }
}
