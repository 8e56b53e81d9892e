/*
 * Implements GoogleSignInApi by handing each call to a static method of zbm. Calls that take a
 * client pass along its Context. The sign-in intent and silent sign-in also pass the
 * GoogleSignInOptions read from the client's zbe instance. getSignInResultFromIntent needs no
 * client and works only from the returned Intent.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;

public final class zbd implements GoogleSignInApi {
    /**
     * Looks up the client registered under Auth.zbb and casts it to zbe; a client of any other
     * type fails here with ClassCastException before zbm is reached.
     */
    private static final GoogleSignInOptions zba(GoogleApiClient client) {
        return ((zbe) client.getClient(Auth.zbb)).zba();
    }

    @Override
    public final Intent getSignInIntent(GoogleApiClient googleApiClient) {
        return zbm.zba(googleApiClient.getContext(), zba(googleApiClient));
    }

    @Override
    public final GoogleSignInResult getSignInResultFromIntent(Intent intent) {
        return zbm.zbg(intent);
    }

    @Override
    public final PendingResult revokeAccess(GoogleApiClient googleApiClient) {
        return zbm.zbf(googleApiClient, googleApiClient.getContext(), false);
    }

    @Override
    public final PendingResult signOut(GoogleApiClient googleApiClient) {
        return zbm.zbe(googleApiClient, googleApiClient.getContext(), false);
    }

    @Override
    public final OptionalPendingResult silentSignIn(GoogleApiClient googleApiClient) {
        // Uses the same options as getSignInIntent, so the silent and interactive paths ask for
        // the same sign-in configuration.
        return zbm.zbd(googleApiClient, googleApiClient.getContext(), zba(googleApiClient), false);
    }
}
