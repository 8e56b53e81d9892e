// Stand-in for Play services' GoogleSignInApi.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;

/**
 * Results here are untyped, unlike Play services' PendingResult<Status> and
 * OptionalPendingResult<GoogleSignInResult>.
 */
public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    PendingResult revokeAccess(GoogleApiClient client);

    PendingResult signOut(GoogleApiClient client);

    OptionalPendingResult silentSignIn(GoogleApiClient client);
}
