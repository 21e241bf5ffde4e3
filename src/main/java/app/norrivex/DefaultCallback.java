/*
 * Maps an integer kind to a no-argument callback. Kind 0 returns Unit, kind 1 logs that TTS is
 * ready, and kinds 2 to 8 return the result of a static method on a sidebar, dimmer, settings,
 * TTS, slideshow or voice class.
 */
package app.norrivex;

import android.util.Log;

import com.qualario.Dashie.halite.HaliteSidebarController;
import com.qualario.Dashie.halite.ScreenDimmer;
import com.qualario.Dashie.halite.SidebarSettingsHelper;
import com.qualario.Dashie.halite.TtsManager;
import com.qualario.Dashie.halite.screensaver.PhotoSlideshowView;
import com.qualario.Dashie.halite.voice.HaVoiceService;
import com.qualario.Dashie.halite.voice.HaliteVoiceController;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

/**
 * Dispatches one of several small callbacks, chosen by kind.
 */
public final class DefaultCallback implements Function0 {

    public final int kind;

    public DefaultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                Log.d("VoiceAssistantSetup", "Voice assistant TTS ready");
                return Unit.INSTANCE;
            case 2:
                return HaliteSidebarController.noOpResult();
            case 3:
                return ScreenDimmer.dimCallback();
            case 4:
                return SidebarSettingsHelper.openCallback();
            case 5:
                return SidebarSettingsHelper.closeCallback();
            case 6:
                return TtsManager.initCallback();
            case 7:
                return PhotoSlideshowView.defaultFadeEnd();
            case 8:
                return HaVoiceService.logTtsAudioStart();
            // Any kind other than 0 to 8, including negative values, takes this branch.
            default:
                return HaliteVoiceController.onAudioCaptureStarted();
        }
    }
}
