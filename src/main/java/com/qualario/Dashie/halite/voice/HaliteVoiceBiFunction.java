/*
 * Two-argument Kotlin function that unpacks its untyped arguments for one of three
 * HaliteVoiceController handlers. Selector 0 queues WAV bytes with JSON metadata for upload,
 * selector 1 forwards a wake-word confidence with a timestamp, and any other value reports a voice
 * state with its text.
 */
package com.qualario.Dashie.halite.voice;

import kotlin.jvm.functions.Function2;

public final class HaliteVoiceBiFunction implements Function2<Object, Object, Object> {
    // Chooses which HaliteVoiceController callback invoke() forwards to.
    public final int selector;
    public final HaliteVoiceController controller;

    public HaliteVoiceBiFunction(HaliteVoiceController haliteVoiceController, int i) {
        this.selector = i;
        this.controller = haliteVoiceController;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        HaliteVoiceController haliteVoiceController = this.controller;
        switch (this.selector) {
            case 0:
                byte[] wavData = (byte[]) obj;
                String metadataJson = (String) obj2;
                return HaliteVoiceController.queueSampleForUpload(haliteVoiceController, wavData, metadataJson);
            case 1:
                // Unboxing makes the casts strict. A Double confidence or an Integer timestamp
                // throws ClassCastException, and a null throws NullPointerException.
                float confidence = (Float) obj;
                long timestamp = (Long) obj2;
                return HaliteVoiceController.forwardWakeWordDetected(haliteVoiceController, confidence, timestamp);
            default:
                // Selector 2 and any value other than 0 or 1 are treated as a state change, so the
                // first argument must be a VoiceState.
                HaVoiceService.VoiceState state = (HaVoiceService.VoiceState) obj;
                String text = (String) obj2;
                return HaliteVoiceController.onStateChanged(haliteVoiceController, state, text);
        }
    }
}
