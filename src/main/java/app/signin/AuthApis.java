package app.signin;

import Q2.e_2;

// Registration of the Google sign-in API
public abstract class AuthApis {
    /**
     * The API is built by the factory's kind 1, the GoogleSignInOptions client.
     */
    public static final E0.e_2 signInApi = new E0.e_2("Auth.GOOGLE_SIGN_IN_API", new SignInClientFactory(1), new e_2(24));
}
