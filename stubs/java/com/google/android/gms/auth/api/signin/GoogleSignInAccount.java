// Stand-in for Play services' GoogleSignInAccount (only the type: no account is ever signed in here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
