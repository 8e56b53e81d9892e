// Stand-in for Play services' GoogleSignInOptions (only the type: nothing here reads the options).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
}
