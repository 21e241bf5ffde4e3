package com.qualario.Dashie.halite.voice;

import com.qualario.Dashie.halite.HaTokenExtractor;

import kotlin.jvm.functions.Function1;

/**
 * Single-argument callback that forwards to one of several HaVoiceService handlers by selector.
 */
public final class HaVoiceServiceCallback implements Function1<Object, Object> {
    // Chooses which HaVoiceService callback invoke() forwards to.
    public final int selector;
    public final HaVoiceService service;

    public HaVoiceServiceCallback(HaVoiceService haVoiceService, int i) {
        this.selector = i;
        this.service = haVoiceService;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        HaVoiceService haVoiceService = this.service;
        switch (this.selector) {
            case 0:
                // The cast throws ClassCastException if the argument is not a String; a null
                // argument passes through as null.
                return HaVoiceService.onStringCallback0(haVoiceService, (String) obj);
            case 1:
                return HaVoiceService.onStringCallback1(haVoiceService, (String) obj);
            case 2:
                return HaVoiceService.onStringCallback2(haVoiceService, (String) obj);
            case 3:
                // Unboxing throws NullPointerException on a null argument and ClassCastException
                // on a non-Integer.
                int intValue = (Integer) obj;
                return HaVoiceService.onIntCallback(haVoiceService, intValue);
            case 4:
                return HaVoiceService.onStringCallback3(haVoiceService, (String) obj);
            case 5:
                return HaVoiceService.onStringCallback4(haVoiceService, (String) obj);
            // Any selector outside 0..5 is treated as a refresh result.
            default:
                return HaVoiceService.onRefreshResult(haVoiceService, (HaTokenExtractor.RefreshResult) obj);
        }
    }
}
