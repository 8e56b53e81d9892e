/*
 * A pending sign-in call that carries a Context and GoogleSignInOptions. When run, doExecute casts
 * the connected client to zbe and its service to zbs. It then calls zbc with a zbf callback built
 * from this call, the context and the options, and passes the same options again.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zbg extends zbl {
    final Context zba;
    final GoogleSignInOptions zbb;

    public zbg(GoogleApiClient googleApiClient, Context context, GoogleSignInOptions googleSignInOptions) {
        super(googleApiClient);
        this.zba = context;
        this.zbb = googleSignInOptions;
    }

    @Override
    public final Result createFailedResult(Status status) {
        // A failure still yields a GoogleSignInResult, with a null account and the given status,
        // so callers of this call always receive that result type.
        return new GoogleSignInResult(null, status);
    }

    @Override
    public final void doExecute(Api.AnyClient client) {
        ((zbs) ((zbe) client).getService()).zbc(new zbf(this, this.zba, this.zbb), this.zbb);
    }
}
