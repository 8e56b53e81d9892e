// Stand-in for Play services' GoogleSignInResult (made from an account and a status; nothing here reads it).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {
    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
    }
}
