/*
 * Multiplexes five posted tasks through three untyped slots: two trial license results applied by
 * VoiceLicenseUI and three token extractor steps that inject the token script, refresh a token in
 * a web view, or handle a refresh result. The kind fixes how first, second and third are cast, so
 * the creator must supply objects of exactly those types or run throws ClassCastException.
 */
package com.qualario.Dashie.halite;

import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.qualario.Dashie.halite.sidebar.VoiceLicenseUI;

/**
 * Runnables for trial server results and token extraction steps.
 */
public final class TrialServerRunnable implements Runnable {
    public final int kind;
    /**
     * First is a trial result for kinds 0 and 1, a WebView for 2, preferences for 3 and a refresh
     * result otherwise.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public TrialServerRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                VoiceLicenseManager.StartTrialResult result = (VoiceLicenseManager.StartTrialResult) this.first;
                VoiceLicenseUI dialogs = (VoiceLicenseUI) this.second;
                Switch toggle = (Switch) this.third;
                VoiceLicenseUI.onTrialStartResult(result, dialogs, toggle);
            }
            case 1 -> {
                VoiceLicenseManager.StartTrialResult refreshResult = (VoiceLicenseManager.StartTrialResult) this.first;
                VoiceLicenseUI dialogs = (VoiceLicenseUI) this.second;
                TextView tvLicenseStats = (TextView) this.third;
                VoiceLicenseUI.onTrialRefreshResult(refreshResult, dialogs, tvLicenseStats);
            }
            case 2 -> {
                WebView webView = (WebView) this.first;
                String callbackId = (String) this.second;
                // Kind 2 needs both strings; a null slot passes the cast and reaches the injector
                // as null.
                String deviceId = (String) this.third;
                HaTokenExtractor.injectTokenScript(webView, callbackId, deviceId);
            }
            case 3 -> {
                HalitePreferences preferences = (HalitePreferences) this.first;
                WebView webView = (WebView) this.second;
                kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1) this.third;
                // The call takes the web view before the preferences, the reverse of the slot
                // order.
                HaTokenExtractor.refreshTokenInWebView(webView, preferences, callback);
            }
            default -> {
                HaTokenExtractor.RefreshResult refreshResult = (HaTokenExtractor.RefreshResult) this.first;
                WebView webView = (WebView) this.second;
                kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1) this.third;
                HaTokenExtractor.handleRefreshResult(refreshResult, webView, callback);
            }
        }

    }
}
