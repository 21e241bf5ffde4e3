/*
 * Builds sign-in API clients and picks the concrete client from the kind fixed at construction.
 * The ConnectionCallbacks overload casts the options object and the listeners to the types that
 * kind expects. Kind 3 instead packs fixed request flags and an optional session id into a Bundle.
 * Kind 2 is built only by the g2.l_2 overload, which passes every other kind to the superclass.
 */
package app.signin;

import A.l_2;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import f2.ConnectionCallbacks;
import f2.OnConnectionFailedListener;

import h2.k_2;

public final class SignInClientFactory
extends l_2 {
    /**
     * Selects the client each override builds: 0, 1 and 3 are handled in the ConnectionCallbacks buildClient, 2 only in the g2.l_2 one, and any
     * other value falls through to the superclass.
     */
    public final int kind;

    public SignInClientFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public f2.Client buildClient(Context context, Looper looper, h2.ClientSettings clientSettings, Object object, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        switch (this.kind) {
            case 0: {
                // If kind 0 or 1 receives the wrong options type, it fails here with
                // ClassCastException. The listeners are cast as well, so callers must pass g2.l_2
                // instances.
                SignInOptions signInOptions = (SignInOptions)object;
                g2.l_2 callbacks = (g2.l_2)connectionCallbacks;
                g2.l_2 failedListener = (g2.l_2)connectionFailedListener;
                return new r2.e_2(context, looper, clientSettings, signInOptions, callbacks, failedListener);
            }
            case 1: {
                GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions)object;
                g2.l_2 callbacks = (g2.l_2)connectionCallbacks;
                g2.l_2 failedListener = (g2.l_2)connectionFailedListener;
                return new c2.e_2(context, looper, clientSettings, googleSignInOptions, callbacks, failedListener);
            }
            case 3: {
                v2.a_2 clientOptions = (v2.a_2)object;
                // The session id is written only when it is set. A null id leaves the key absent
                // from the Bundle rather than storing a default.
                Integer sessionId = clientSettings.sessionId;
                Bundle bundle = new Bundle();
                // The requested account, server client id, hosted domain and log session id are
                // stored as explicit nulls, so those keys are present but carry no value.
                bundle.putParcelable("com.google.android.gms.signin.internal.clientRequestedAccount", null);
                if (sessionId != null) {
                    bundle.putInt("com.google.android.gms.common.internal.ClientSettings.sessionId", sessionId.intValue());
                }
                bundle.putBoolean("com.google.android.gms.signin.internal.offlineAccessRequested", false);
                bundle.putBoolean("com.google.android.gms.signin.internal.idTokenRequested", false);
                bundle.putString("com.google.android.gms.signin.internal.serverClientId", null);
                bundle.putBoolean("com.google.android.gms.signin.internal.usePromptModeForAuthCode", true);
                bundle.putBoolean("com.google.android.gms.signin.internal.forceCodeForRefreshToken", false);
                bundle.putString("com.google.android.gms.signin.internal.hostedDomain", null);
                bundle.putString("com.google.android.gms.signin.internal.logSessionId", null);
                bundle.putBoolean("com.google.android.gms.signin.internal.waitForAccessTokenRefresh", false);
                return new w2.a_2(context, looper, clientSettings, bundle, connectionCallbacks, connectionFailedListener);
            }
            case 4: {
                // getClass runs first, so a null options object throws NullPointerException and
                // any non-null one throws ClassCastException. Kind 4 therefore never returns a
                // client.
                object.getClass();
                throw new ClassCastException();
            }
            // Kind 2 is deliberately not built here and defers to the superclass, since its client
            // is created in the g2.l_2 buildClient.
            case 2: 
        }
        return super.buildClient(context, looper, clientSettings, object, connectionCallbacks, connectionFailedListener);
    }

    @Override
    public f2.Client buildClient(Context context, Looper looper, h2.ClientSettings clientSettings, Object object, g2.l_2 callbacks, g2.l_2 failedListener) {
        switch (this.kind) {
            default: {
                return super.buildClient(context, looper, clientSettings, object, callbacks, failedListener);
            }
            case 2: 
        }
        // This line is reached only for kind 2. The options object must be a k_2, or the cast
        // throws.
        k_2 clientOptions = (k_2)object;
        return new j2.c_2(context, looper, clientSettings, clientOptions, callbacks, failedListener);
    }
}
