// Stand-in for Play services' silent sign-in callback: hands the service's answer to the zbg call.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

final class zbf extends zba {
    final zbg call;

    zbf(zbg call, Context context, GoogleSignInOptions options) {
        this.call = call;
    }

    @Override
    public void zbd(GoogleSignInAccount account, Status status) {
        call.setResult(new GoogleSignInResult(account, status));
    }
}
