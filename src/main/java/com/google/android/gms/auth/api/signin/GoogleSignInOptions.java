package com.google.android.gms.auth.api.signin;

/**
 * Stands in for play-services-auth's GoogleSignInOptions, the options of SignInClientFactory kind 1.
 */
public final class GoogleSignInOptions {
}
