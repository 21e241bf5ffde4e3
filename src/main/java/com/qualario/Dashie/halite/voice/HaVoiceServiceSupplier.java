/*
 * No-argument Kotlin function that returns, untyped, one value from the captured HaVoiceService
 * chosen by selector: the result of createClient, createTtsPlayer, buildWsUrl, buildBaseUrl,
 * onTtsAudioComplete or createPreferences. The caller casts the result.
 */
package com.qualario.Dashie.halite.voice;

import kotlin.jvm.functions.Function0;

public final class HaVoiceServiceSupplier implements Function0<Object> {
    // Chooses which HaVoiceService value invoke() provides.
    public final int selector;
    public final HaVoiceService service;

    public HaVoiceServiceSupplier(HaVoiceService haVoiceService, int i) {
        this.selector = i;
        this.service = haVoiceService;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // This supplier stores no result, so each invoke() calls the chosen helper again.
        HaVoiceService haVoiceService = this.service;
        switch (this.selector) {
            case 0:
                return HaVoiceService.createClient(haVoiceService);
            case 1:
                return HaVoiceService.createTtsPlayer(haVoiceService);
            case 2:
                return HaVoiceService.buildWsUrl(haVoiceService);
            case 3:
                return HaVoiceService.buildBaseUrl(haVoiceService);
            case 4:
                return HaVoiceService.onTtsAudioComplete(haVoiceService);
            // Any selector outside 0..4 falls to createPreferences.
            default:
                return HaVoiceService.createPreferences(haVoiceService);
        }
    }
}
