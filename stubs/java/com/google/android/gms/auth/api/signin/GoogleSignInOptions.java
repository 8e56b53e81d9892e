// Stand-in for Play services' GoogleSignInOptions: the scopes asked for at sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public final boolean requestEmail;

    public GoogleSignInOptions(boolean requestEmail) {
        this.requestEmail = requestEmail;
    }
}
