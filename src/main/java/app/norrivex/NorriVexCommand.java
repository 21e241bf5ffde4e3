/*
 * Carries out one argument-free kiosk command per instance, chosen by kind, against a
 * NorriVexManager's preferences, media player and WebView. NorriVexAccessor posts these to the
 * manager's main handler, so run executes later on that handler's thread. Lock, unlock and
 * PIN-clear notify optional manager callbacks after the preferences are written. Sound, cache and
 * storage failures are logged rather than thrown.
 */
package app.norrivex;

import android.util.Log;
import android.webkit.WebStorage;

import com.qualario.Dashie.halite.HalitePreferences;

import logging.AppLog;

/**
 * Runs a Fully Kiosk Browser API command without arguments.
 *
 * Commands handled:
 * - lockKiosk/unlockKiosk — lock flags and unlock mechanism
 * - clearCache/clearWebstorage — browsing data and HA credentials cleanup
 * - stopSound — stop audio playback
 * - clearing the lock PIN
 *
 * Storage/settings operations are routed through {@link HalitePreferences}.
 */
public final class NorriVexCommand implements Runnable {

    public final NorriVexManager manager;
    /**
     * Kind 0 locks, 1 clears the cache, 2 unlocks, 3 stops sound and 4 clears storage. Any other
     * value clears the PIN.
     */
    public final int kind;

    public NorriVexCommand(NorriVexManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                HalitePreferences prefs = manager.halitePrefs;
                Log.i("NorriVexMgr", "lockKiosk API called - hasPinSet=" + prefs.getHasPinSet());
                prefs.setLockAppExit(true);
                prefs.setLockSettings(true);
                prefs.setUnlockInterface("visible");  // Enable unlock UI
                // The unlock mechanism follows whether a PIN exists at the moment of locking.
                if (prefs.getHasPinSet()) {
                    prefs.setUnlockMechanism("pin");
                    Log.i("NorriVexMgr", "App locked via API with PIN requirement");
                } else {
                    prefs.setUnlockMechanism("anyone");
                    Log.i("NorriVexMgr", "App locked via API (no PIN set)");
                }
                if (manager.onKioskLockChanged != null) {
                    // Listeners receive TRUE only after all the lock preferences are written.
                    manager.onKioskLockChanged.invoke(Boolean.TRUE);
                }
                return;

            case 2:
                HalitePreferences prefs3 = manager.halitePrefs;
                // Unlocking clears only the two lock flags. The unlock interface and mechanism
                // keep the values set at lock time.
                prefs3.setLockAppExit(false);
                prefs3.setLockSettings(false);
                if (manager.onKioskLockChanged != null) {
                    manager.onKioskLockChanged.invoke(Boolean.FALSE);
                }
                Log.i("NorriVexMgr", "App unlocked via API");
                return;

            case 3:
                try {
                    if (manager.mediaPlayer != null) {
                        if (manager.mediaPlayer.isPlaying()) {
                            manager.mediaPlayer.stop();
                        }
                        // Release runs whether or not the player was playing; stop is called first
                        // only while it plays.
                        manager.mediaPlayer.release();
                    }

                    // The field is nulled even when no player existed, so the next play in
                    // NorriVexTask starts without a stale reference.
                    manager.mediaPlayer = null;
                    Log.d("NorriVexMgr", "Sound stopped");
                } catch (Exception e) {
                    AppLog.error("Error stopping sound: ", e.getMessage(), "NorriVexMgr", e);
                }
                return;

            case 1:
                try {
                    // Passing true also removes disk cache files. Because this call comes first, a
                    // failure here skips the credential clear.
                    manager.webView.clearCache(true);
                    // Clear HA credentials too
                    manager.halitePrefs.clearCredentials();
                    Log.i("NorriVexMgr", "WebView cache and HA credentials cleared");
                } catch (Exception e) {
                    AppLog.error("Failed to clear cache: ", e.getMessage(), "NorriVexMgr", e);
                }
                return;

            case 4:
                try {
                    // Removes all Web Storage data held by WebView. As with the cache, a failure
                    // here means credentials are not cleared.
                    WebStorage.getInstance().deleteAllData();
                    // Clear HA credentials too
                    manager.halitePrefs.clearCredentials();
                    Log.i("NorriVexMgr", "WebView storage and HA credentials cleared");
                } catch (Exception e) {
                    AppLog.error("Failed to clear web storage: ", e.getMessage(), "NorriVexMgr", e);
                }
                return;

            default:
                HalitePreferences prefs2 = manager.halitePrefs;
                // The lock flags are untouched, so a locked kiosk stays locked, but with the
                // mechanism set to anyone.
                prefs2.setLockPin("");
                prefs2.setLockRecoveryEmail("");
                prefs2.setUnlockMechanism("anyone");
                Log.i("NorriVexMgr", "PIN cleared via API");
                if (manager.onPinChanged != null) {
                    manager.onPinChanged.invoke();
                }
                return;
        }
    }
}
