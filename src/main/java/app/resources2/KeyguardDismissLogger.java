/*
 * Reports how a keyguard dismiss request ended by writing one log line under the KeyguardHelper
 * tag: a warning when cancelled, an error on failure and info on success. Nothing else reacts to
 * the outcome.
 */
package app.resources2;

import android.app.KeyguardManager;
import android.util.Log;

public final class KeyguardDismissLogger extends KeyguardManager.KeyguardDismissCallback {

    @Override // android.app.KeyguardManager.KeyguardDismissCallback
    public final void onDismissCancelled() {
        Log.w("KeyguardHelper", "\ud83d\udd27 Halite: Keyguard dismiss cancelled");
    }

    @Override // android.app.KeyguardManager.KeyguardDismissCallback
    public final void onDismissError() {
        Log.e("KeyguardHelper", "\ud83d\udd27 Halite: Keyguard dismiss error");
    }

    @Override // android.app.KeyguardManager.KeyguardDismissCallback
    public final void onDismissSucceeded() {
        Log.i("KeyguardHelper", "\ud83d\udd27 Halite: Keyguard dismissed successfully");
    }
}
