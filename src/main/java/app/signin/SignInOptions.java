/*
 * Holds an enabled flag and an optional account name, read from a builder's G and H fields.
 * defaultOptions is created once, with G set to FALSE. equals and hashCode both use the same two
 * fields, so equal instances produce equal hashes.
 */
package app.signin;

import E0.e_2;

import h2.Objects;

import java.util.Arrays;

public final class SignInOptions implements f2.ApiOptions {
    public static final SignInOptions defaultOptions;
    public final String accountName;
    public final boolean enabled;

    static {
        e_2 builder = new e_2('\0', 11);
        builder.G = Boolean.FALSE;
        defaultOptions = new SignInOptions(builder);
    }

    public SignInOptions(e_2 builder) {
        // Unboxing throws NullPointerException if the builder's G is null, so G must be set before
        // this constructor runs.
        this.enabled = (Boolean)builder.G;
        this.accountName = (String)builder.H;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof SignInOptions)) {
            return false;
        }
        SignInOptions signInOptions = (SignInOptions)object;
        return Objects.equal(null, null) && this.enabled == signInOptions.enabled && Objects.equal(this.accountName, signInOptions.accountName);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{null, this.enabled, this.accountName});
    }
}
