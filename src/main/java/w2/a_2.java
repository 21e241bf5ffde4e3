package w2;

import android.content.Context;
import android.os.Looper;

/**
 * Stands in for play-services' SignInClientImpl, built by app.signin.SignInClientFactory.
 */
public final class a_2 implements f2.Client {
    public a_2(Context context, Looper looper, h2.ClientSettings clientSettings, android.os.Bundle options, f2.ConnectionCallbacks connectionCallbacks, f2.OnConnectionFailedListener connectionFailedListener) {
    }
}
