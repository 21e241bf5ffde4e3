package w2;

import android.content.Context;
import android.os.Looper;

/**
 * Stands in for play-services' SignInClientImpl, built by app.signin.SignInClientFactory.
 */
public final class a_2 implements f2.b_2 {
    public a_2(Context context, Looper looper, h2.c_2 clientSettings, android.os.Bundle options, f2.e_2 connectionCallbacks, f2.f connectionFailedListener) {
    }
}
