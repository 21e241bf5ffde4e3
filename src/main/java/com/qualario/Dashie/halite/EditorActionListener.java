/*
 * Routes editor actions from text fields to one of two activities, holding a plain Activity and
 * casting it according to kind.
 */
package com.qualario.Dashie.halite;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Editor action listeners for the login and URL builder screens.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    /**
     * Typed as Activity so one class serves both screens; the kind must match the real activity or
     * the cast in onEditorAction throws ClassCastException.
     */
    public final Activity activity;

    public EditorActionListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return switch (this.kind) {
            case 0 -> HaLoginActivity.handleEditorAction((HaLoginActivity) this.activity, v, actionId, event);
            default -> HaUrlBuilderActivity.handleEditorAction((HaUrlBuilderActivity) this.activity, v, actionId, event);
        };

    }
}
