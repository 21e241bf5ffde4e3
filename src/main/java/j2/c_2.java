package j2;

import android.content.Context;
import android.os.Looper;

/**
 * Stands in for the play-services client of SignInClientFactory kind 2, built by app.signin.SignInClientFactory.
 */
public final class c_2 implements f2.Client {
    /**
     * Both callbacks take the same type, so one object can serve as both.
     */
    public c_2(Context context, Looper looper, h2.ClientSettings clientSettings, h2.k_2 options, g2.l_2 connectionCallbacks, g2.l_2 connectionFailedListener) {
    }
}
