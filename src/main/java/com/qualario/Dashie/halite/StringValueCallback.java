/*
 * Passes a WebView script result string to one of three static handlers chosen by kind; no target
 * object is held.
 */
package com.qualario.Dashie.halite;

import android.webkit.ValueCallback;

/**
 * WebView value callbacks that receive a string result.
 */
public final class StringValueCallback implements ValueCallback<String> {
    public final int kind;

    public StringValueCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onReceiveValue(String value) {
        // Kinds other than 0 and 1 go to the sidebar controller.
        switch (this.kind) {
            case 0:
                HaTokenExtractor.onScriptResult(value);
                return;
            case 1:
                HaliteAuthManager.onScriptResult(value);
                return;
            default:
                HaliteSidebarController.onScriptResult(value);
                return;
        }
    }
}
