/*
 * Captures a callback, web view and preferences so a Kotlin Function1 receiving a success flag can
 * hand all four to the token extractor's refresh completion handler.
 */
package com.qualario.Dashie.halite;

import android.webkit.WebView;
import kotlin.jvm.functions.Function1;

/**
 * Token extractor callback receiving a boolean result.
 */
public final class TokenExtractorCallback implements Function1 {
    public final Function1 callback;
    public final WebView webView;
    public final HalitePreferences preferences;

    public TokenExtractorCallback(WebView webView, HalitePreferences preferences, Function1 callback) {
        this.callback = callback;
        this.webView = webView;
        this.preferences = preferences;
    }

    @Override
    public final Object invoke(Object value) {
        // A null or non-Boolean value fails here before the handler runs.
        boolean success = (Boolean) value;
        return HaTokenExtractor.onTokenRefreshed(this.callback, this.webView, this.preferences, success);
    }
}
