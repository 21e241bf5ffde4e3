/*
 * Exposes one kiosk operation per instance, chosen by kind, as a no-argument function over a
 * NorriVexManager. Reads come straight from the manager's HalitePreferences, its RTSP servers, its
 * device controls or its optional callbacks. Actions either invoke an optional manager callback in
 * place, call into the manager, or hand a NorriVexCommand or NorriVexTask to a handler or the UI
 * thread so the change runs there later. Actions return Unit; reads return boxed values, strings
 * or an RtspConfig.
 */
package app.norrivex;

import android.content.Context;
import android.os.PowerManager;

import com.qualario.Dashie.halite.RtspCameraServer;
import com.qualario.Dashie.halite.RtspCameraServer2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Accessor for reading kiosk state and triggering kiosk actions.
 */
public final class NorriVexAccessor implements Function0<Object> {

    /**
     * Kinds 0 to 28 each have their own branch. Any other value, including a negative one, returns
     * the manager's haUrl.
     */
    public final int kind;

    public final NorriVexManager manager;

    public NorriVexAccessor(NorriVexManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    /**
     * The kind picks the action. Posting kinds map onto NorriVexCommand kinds: 2→3 stop sound,
     * 4→1 clear cache, 5→4 clear storage, 7→0 lock, 8→2 unlock, 13→5 clear PIN. Posted commands
     * run later on the manager's handler, after invoke has returned.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Function0<?> inScreensaver = this.manager.isInScreensaver;
                // Without the callback this reports false.
                return inScreensaver != null ? ((Boolean) inScreensaver.invoke()).booleanValue() : false;
            case 1:
                Function0<?> startScreensaver = this.manager.onStartScreensaver;
                // A null callback makes this action a no-op that still returns Unit. Kinds 3, 6
                // and 10 behave the same way.
                if (startScreensaver != null) {
                    startScreensaver.invoke();
                }
                return Unit.INSTANCE;
            case 2:
                manager.mainHandler.post(new NorriVexCommand(manager, 3));
                return Unit.INSTANCE;
            case 3:
                Function0<?> screenOn = this.manager.onScreenOn;
                if (screenOn != null) {
                    screenOn.invoke();
                }
                return Unit.INSTANCE;
            case 4:
                manager.mainHandler.post(new NorriVexCommand(manager, 1));
                return Unit.INSTANCE;
            case 5:
                manager.mainHandler.post(new NorriVexCommand(manager, 4));
                return Unit.INSTANCE;
            case 6:
                Function0<?> restartApp = this.manager.onRestartApp;
                if (restartApp != null) {
                    restartApp.invoke();
                }
                return Unit.INSTANCE;
            case 7:
                manager.mainHandler.post(new NorriVexCommand(manager, 0));
                return Unit.INSTANCE;
            case 8:
                manager.mainHandler.post(new NorriVexCommand(manager, 2));
                return Unit.INSTANCE;
            case 9:
                // Preference reads such as kinds 9, 11 and 12 return the stored value without
                // transformation.
                return this.manager.halitePrefs.isLocked();
            case 10:
                Function0<?> stopScreensaver = this.manager.onStopScreensaver;
                if (stopScreensaver != null) {
                    stopScreensaver.invoke();
                }
                return Unit.INSTANCE;
            case 11:
                return this.manager.halitePrefs.getLockAppExit();
            case 12:
                return this.manager.halitePrefs.getLockSettings();
            case 13:
                manager.mainHandler.post(new NorriVexCommand(manager, 5));
                return Unit.INSTANCE;
            case 14:
                return Boolean.valueOf(this.manager.halitePrefs.getHasPinSet());
            case 15:
                return this.manager.startRtspServer();
            case 16:
                Function0<?> ambientLight = this.manager.getAmbientLight;
                if (ambientLight != null) {
                    // The callback may return any Number; without a callback the light level reads as
                    // 0.
                    return Integer.valueOf(((Number) ambientLight.invoke()).intValue());
                }
                return 0;
            case 17:
                this.manager.stopRtspServers();
                return Unit.INSTANCE;
            case 18:
                return this.manager.isRtspRunning();
            case 19:
                // The v2 server is preferred. For example, if v2 exists but reports a null URL and
                // v1 exists, the v1 URL is returned. If neither server exists, the result is an
                // empty string.
                RtspCameraServer2 xRtspV2Server = manager.rtspV2Server;
                if (xRtspV2Server != null) {
                    String streamUrl = xRtspV2Server.getStreamUrl();
                    if (streamUrl != null) {
                        return streamUrl;
                    }
                }
                RtspCameraServer xRtspV1Server = manager.rtspV1Server;
                return xRtspV1Server != null ? xRtspV1Server.getStreamUrl() : "";
            case 20:
                // Unlike the URL lookup, the count comes from v2 whenever that server exists, even
                // if it has no clients and v1 also exists. With no server the count is 0.
                RtspCameraServer2 xRtspV2Server2 = manager.rtspV2Server;
                if (xRtspV2Server2 != null) {
                    return Integer.valueOf(xRtspV2Server2.getClientCount());
                }
                RtspCameraServer xRtspV1Server2 = manager.rtspV1Server;
                return xRtspV1Server2 != null ? Integer.valueOf(xRtspV1Server2.getClientCount()) : 0;
            case 21:
                // The five preferences are read on every call, so the returned config reflects the
                // current settings. The constructor's argument order is width, height, fps,
                // bitrate, port.
                int rtspResolutionWidth = manager.halitePrefs.getRtspResolutionWidth();
                int rtspResolutionHeight = manager.halitePrefs.getRtspResolutionHeight();
                int rtspFps = manager.halitePrefs.getRtspFps();
                int rtspBitrate = manager.halitePrefs.getRtspBitrate();
                int rtspPort = manager.halitePrefs.getRtspPort();
                return new RtspConfig(rtspResolutionWidth, rtspResolutionHeight, rtspFps, rtspBitrate, rtspPort);
            case 22:
                return this.manager.deviceControls.darkMode.isDarkMode();
            case 23:
                Function0<?> screenOff = manager.isScreenOff;
                boolean interactive = false;
                // If isScreenOff exists and returns true, the result is false without consulting
                // PowerManager. If the callback returns false, or no callback exists, the result
                // is taken from PowerManager.isInteractive.
                boolean checkPower = screenOff != null ? !((Boolean) screenOff.invoke()).booleanValue() : true;
                if (checkPower) {
                    Object systemService = manager.activity.getSystemService(Context.POWER_SERVICE);
                    PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
                    // If the power service is unavailable or is not a PowerManager, the screen is
                    // reported as on.
                    interactive = powerManager != null ? powerManager.isInteractive() : true;
                }
                return Boolean.valueOf(interactive);
            case 24:
                return this.manager.halitePrefs.getScreensaverMode();
            case 25:
                return this.manager.halitePrefs.getScreensaver().getPhotoSourceType();
            case 26:
                return this.manager.halitePrefs.getScreensaver().getHaMediaFolder();
            case 27:
                return this.manager.halitePrefs.getDeviceName();
            case 28:
                String haUrl = manager.halitePrefs.getHaUrl();
                // Task kind 3 falls into NorriVexTask's default branch, which loads the URL and
                // records it as haUrl.
                manager.activity.runOnUiThread(new NorriVexTask(3, manager, haUrl));
                return Unit.INSTANCE;
            default:
                // NorriVexTask sets haUrl whenever it loads a URL, so this returns the last URL
                // loaded that way.
                return this.manager.haUrl;
        }
    }
}
