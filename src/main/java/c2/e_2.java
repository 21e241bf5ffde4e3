package c2;

import android.content.Context;
import android.os.Looper;

/**
 * Stands in for play-services-auth's Google sign-in client, built by app.signin.SignInClientFactory.
 */
public final class e_2 implements f2.Client {
    public e_2(Context context, Looper looper, h2.ClientSettings clientSettings, com.google.android.gms.auth.api.signin.GoogleSignInOptions options, g2.l_2 connectionCallbacks, g2.l_2 connectionFailedListener) {
    }
}
