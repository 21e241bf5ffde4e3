package com.qualario.Dashie.halite;

import kotlin.jvm.functions.Function1;
import android.webkit.ValueCallback;

import com.qualario.Dashie.halite.voice.HaVoiceService;

/**
 * WebView value callbacks that forward the string result to a target.
 */
public final class ValueReceiver implements ValueCallback<String> {
    public final int kind;
    public final Object target;

    public ValueReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceiveValue(String obj) {
        // The target's type depends on kind: kind 0 needs a Function1 callback, any other kind an
        // HaVoiceService.
        switch (this.kind) {
            case 0:
                HaTokenExtractor.onTokenScriptResult((Function1) this.target, (String) obj);
                return;
            default:
                HaVoiceService.onScriptResult((HaVoiceService) this.target, (String) obj);
                return;
        }
    }
}
