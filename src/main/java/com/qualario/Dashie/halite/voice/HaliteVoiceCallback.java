package com.qualario.Dashie.halite.voice;

import kotlin.jvm.functions.Function1;

/**
 * String callback that forwards to one of three HaliteVoiceController handlers.
 */
public final class HaliteVoiceCallback implements Function1<Object, Object> {
    // Chooses which HaliteVoiceController callback invoke() forwards to.
    public final int selector;
    public final HaliteVoiceController controller;

    public HaliteVoiceCallback(HaliteVoiceController haliteVoiceController, int i) {
        this.selector = i;
        this.controller = haliteVoiceController;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        HaliteVoiceController haliteVoiceController = this.controller;
        switch (this.selector) {
            case 0:
                return HaliteVoiceController.onSttResult(haliteVoiceController, (String) obj);
            case 1:
                return HaliteVoiceController.onTtsRequest(haliteVoiceController, (String) obj);
            // Any selector outside 0..1 is handled as a voice error.
            default:
                return HaliteVoiceController.onVoiceError(haliteVoiceController, (String) obj);
        }
    }
}
