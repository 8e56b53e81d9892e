/*
 * A pending call whose result is the bare Status. doExecute sends zbs.zbe a zbj callback wrapping
 * this call, along with the value from the client's zba(). A failure returns the Status itself,
 * which is valid because Status implements Result.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zbk extends zbl {
    public zbk(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    public final Result createFailedResult(Status status) {
        return status;
    }

    @Override
    public final void doExecute(Api.AnyClient client) {
        zbe signInClient = (zbe) client;
        ((zbs) signInClient.getService()).zbe(new zbj(this), signInClient.zba());
    }
}
