package app.norrivex;

import android.os.PowerManager;

import com.qualario.Dashie.halite.RtspCameraServer;
import com.qualario.Dashie.halite.RtspCameraServer2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Accessor for reading kiosk state and triggering kiosk actions.
 */
public final class NorriVexAccessor implements Function0<Object> {

    public final int kind;

    public final NorriVexManager service;

    public NorriVexAccessor(NorriVexManager manager, int kind) {
        this.kind = kind;
        this.service = manager;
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
                Function0<?> inScreensaver = this.service.isInScreensaver;
                // Without the callback this reports false.
                return inScreensaver != null ? ((Boolean) inScreensaver.invoke()).booleanValue() : false;
            case 1:
                Function0<?> startScreensaver = this.service.onStartScreensaver;
                if (startScreensaver != null) {
                    startScreensaver.invoke();
                }
                return Unit.INSTANCE;
            case 2:
                NorriVexManager manager = this.service;
                manager.mainHandler.post(new NorriVexCommand(manager, 3));
                return Unit.INSTANCE;
            case 3:
                Function0<?> screenOn = this.service.onScreenOn;
                if (screenOn != null) {
                    screenOn.invoke();
                }
                return Unit.INSTANCE;
            case 4:
                NorriVexManager manager2 = this.service;
                manager2.mainHandler.post(new NorriVexCommand(manager2, 1));
                return Unit.INSTANCE;
            case 5:
                NorriVexManager manager3 = this.service;
                manager3.mainHandler.post(new NorriVexCommand(manager3, 4));
                return Unit.INSTANCE;
            case 6:
                Function0<?> restartApp = this.service.onRestartApp;
                if (restartApp != null) {
                    restartApp.invoke();
                }
                return Unit.INSTANCE;
            case 7:
                NorriVexManager manager4 = this.service;
                manager4.mainHandler.post(new NorriVexCommand(manager4, 0));
                return Unit.INSTANCE;
            case 8:
                NorriVexManager manager5 = this.service;
                manager5.mainHandler.post(new NorriVexCommand(manager5, 2));
                return Unit.INSTANCE;
            case 9:
                return this.service.halitePrefs.isLocked();
            case 10:
                Function0<?> stopScreensaver = this.service.onStopScreensaver;
                if (stopScreensaver != null) {
                    stopScreensaver.invoke();
                }
                return Unit.INSTANCE;
            case 11:
                return this.service.halitePrefs.getLockAppExit();
            case 12:
                return this.service.halitePrefs.getLockSettings();
            case 13:
                NorriVexManager manager6 = this.service;
                manager6.mainHandler.post(new NorriVexCommand(manager6, 5));
                return Unit.INSTANCE;
            case 14:
                return Boolean.valueOf(this.service.halitePrefs.getHasPinSet());
            case 15:
                return this.service.startRtspServer();
            case 16:
                Function0<?> ambientLight = this.service.getAmbientLight;
                if (ambientLight != null) {
                    // The callback may return any Number; without a callback the light level reads as
                    // 0.
                    return Integer.valueOf(((Number) ambientLight.invoke()).intValue());
                }
                return 0;
            case 17:
                this.service.stopRtspServers();
                return Unit.INSTANCE;
            case 18:
                return this.service.isRtspRunning();
            case 19:
                NorriVexManager manager8 = this.service;
                // Prefers the v2 server's URL when it exists and is non-null. Otherwise it uses
                // the v1 URL, or an empty string when no server exists.
                RtspCameraServer2 xRtspV2Server = manager8.rtspV2Server;
                if (xRtspV2Server != null) {
                    String streamUrl = xRtspV2Server.getStreamUrl();
                    if (streamUrl != null) {
                        return streamUrl;
                    }
                }
                RtspCameraServer xRtspV1Server = manager8.rtspV1Server;
                return xRtspV1Server != null ? xRtspV1Server.getStreamUrl() : "";
            case 20:
                NorriVexManager manager9 = this.service;
                // Unlike the URL case, a present v2 server always supplies the count, even
                // alongside v1; with no server the count is 0.
                RtspCameraServer2 xRtspV2Server2 = manager9.rtspV2Server;
                if (xRtspV2Server2 != null) {
                    return Integer.valueOf(xRtspV2Server2.getClientCount());
                }
                RtspCameraServer xRtspV1Server2 = manager9.rtspV1Server;
                Integer numValueOf = xRtspV1Server2 != null ? Integer.valueOf(xRtspV1Server2.getClientCount()) : 0;
                return numValueOf;
            case 21:
                NorriVexManager manager10 = this.service;
                // Settings are read fresh from preferences on every call.
                int rtspResolutionWidth = manager10.halitePrefs.getRtspResolutionWidth();
                int rtspResolutionHeight = manager10.halitePrefs.getRtspResolutionHeight();
                int rtspFps = manager10.halitePrefs.getRtspFps();
                int rtspBitrate = manager10.halitePrefs.getRtspBitrate();
                int rtspPort = manager10.halitePrefs.getRtspPort();
                return new RtspConfig(rtspResolutionWidth, rtspResolutionHeight, rtspFps, rtspBitrate, rtspPort);
            case 22:
                return this.service.deviceControls.darkMode.isDarkMode();
            case 23:
                NorriVexManager manager11 = this.service;
                Function0<?> screenOff = manager11.isScreenOff;
                boolean interactive = false;
                // When the callback returns true the result is false without querying power.
                // Otherwise isInteractive decides, defaulting to true if no PowerManager is
                // available.
                boolean checkPower = screenOff != null ? !((Boolean) screenOff.invoke()).booleanValue() : true;
                if (checkPower) {
                    Object systemService = manager11.activity.getSystemService("power");
                    PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
                    interactive = powerManager != null ? powerManager.isInteractive() : true;
                }
                return Boolean.valueOf(interactive);
            case 24:
                return this.service.halitePrefs.getScreensaverMode();
            case 25:
                return this.service.halitePrefs.getScreensaver().getPhotoSourceType();
            case 26:
                return this.service.halitePrefs.getScreensaver().getHaMediaFolder();
            case 27:
                return this.service.halitePrefs.getDeviceName();
            case 28:
                NorriVexManager manager12 = this.service;
                String haUrl = manager12.halitePrefs.getHaUrl();
                // Task kind 3 falls into NorriVexTask's default branch, which loads the URL and
                // records it as haUrl.
                manager12.activity.runOnUiThread(new NorriVexTask(3, manager12, haUrl));
                return Unit.INSTANCE;
            default:
                // Returns the last URL recorded on the manager.
                return this.service.haUrl;
        }
    }
}
