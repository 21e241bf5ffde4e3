/*
 * Stateless focus listener passing each view and focus change to a static login handler; it holds
 * no activity reference.
 */
package com.qualario.Dashie.halite;

import android.view.View;

/**
 * Login field focus listener.
 */
public final class LoginFieldFocusListener implements View.OnFocusChangeListener {

    public LoginFieldFocusListener() {
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        HaLoginActivity.onFieldFocusChanged(v, hasFocus);
    }
}
