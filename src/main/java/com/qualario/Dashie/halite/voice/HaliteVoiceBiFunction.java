package com.qualario.Dashie.halite.voice;

import kotlin.jvm.functions.Function2;

/**
 * Two-argument callback whose argument types depend on the selector; callers must pass the pair
 * that case expects.
 */
public final class HaliteVoiceBiFunction implements Function2<Object, Object, Object> {
    // Chooses which HaliteVoiceController callback invoke() forwards to.
    public final int selector;
    public final HaliteVoiceController controller;

    public HaliteVoiceBiFunction(HaliteVoiceController haliteVoiceController, int i) {
        this.selector = i;
        this.controller = haliteVoiceController;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        HaliteVoiceController haliteVoiceController = this.controller;
        switch (this.selector) {
            case 0:
                byte[] bArr = (byte[]) obj;
                String str = (String) obj2;
                return HaliteVoiceController.queueSampleForUpload(haliteVoiceController, bArr, str);
            case 1:
                // Both values are unboxed, so a null argument throws NullPointerException.
                float floatValue = (Float) obj;
                long longValue = (Long) obj2;
                return HaliteVoiceController.forwardWakeWordDetected(haliteVoiceController, floatValue, longValue);
            // Any selector outside 0..1 expects a VoiceState and a String.
            default:
                HaVoiceService.VoiceState voiceState = (HaVoiceService.VoiceState) obj;
                String str2 = (String) obj2;
                return HaliteVoiceController.onStateChanged(haliteVoiceController, voiceState, str2);
        }
    }
}
