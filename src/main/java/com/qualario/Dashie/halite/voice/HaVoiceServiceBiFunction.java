package com.qualario.Dashie.halite.voice;

import kotlin.jvm.functions.Function2;

/**
 * Two-argument callback that forwards a pair of Strings to a HaVoiceService handler.
 */
public final class HaVoiceServiceBiFunction implements Function2<Object, Object, Object> {
    // Chooses which HaVoiceService callback invoke() forwards to.
    public final int selector;
    public final HaVoiceService service;

    public HaVoiceServiceBiFunction(HaVoiceService haVoiceService, int i) {
        this.selector = i;
        this.service = haVoiceService;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.selector;
        // Both casts happen before the switch, so a non-String argument fails on every selector.
        String str = (String) obj2;
        HaVoiceService haVoiceService = this.service;
        String str2 = (String) obj;
        switch (i) {
            case 0:
                return HaVoiceService.onStringPair0(haVoiceService, str2, str);
            // Every selector other than 0 goes to onStringPair1.
            default:
                return HaVoiceService.onStringPair1(haVoiceService, str2, str);
        }
    }
}
