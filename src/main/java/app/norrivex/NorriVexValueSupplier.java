/*
 * Serves one kiosk read or action per instance, chosen by kind, from a NorriVexManager. Kind 0 is
 * brightness, 1 the HA URL, 2 stopping TTS and 3 the screen-off callback. Any other kind runs the
 * to-foreground callback.
 */
package app.norrivex;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Supplier for reading state from the kiosk manager and triggering its callbacks.
 */
public final class NorriVexValueSupplier implements Function0<Object> {
    public final int kind;
    public final NorriVexManager manager;

    public NorriVexValueSupplier(NorriVexManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        if (this.kind == 0) {
            // Scale the 0-10 level to 0-255
            return this.manager.deviceControls.brightnessManager.getLevel() * 255 / 10;
        }
        if (this.kind == 1) {
            return this.manager.halitePrefs.getHaUrl();
        }
        if (this.kind == 2) {
            // With no TTS engine, nothing is stopped, but the log line and the Unit result still
            // follow.
            TextToSpeech textToSpeech = this.manager.tts;
            if (textToSpeech != null) {
                textToSpeech.stop();
            }
            Log.d("NorriVexMgr", "TTS stopped");
            return Unit.INSTANCE;
        }
        if (this.kind == 3) {
            Function0<?> screenOff = this.manager.onScreenOff;
            if (screenOff != null) {
                screenOff.invoke();
            }
            return Unit.INSTANCE;
        }
        Function0<?> toForeground = this.manager.onToForeground;
        if (toForeground != null) {
            toForeground.invoke();
        }
        return Unit.INSTANCE;
    }
}
