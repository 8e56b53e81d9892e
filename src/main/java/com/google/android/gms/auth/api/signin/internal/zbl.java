/*
 * Common base for the sign-in calls that binds each of them to Auth.GOOGLE_SIGN_IN_API.
 * setResult(Object) casts to Result and forwards to the typed setResult, so a non-Result argument
 * throws ClassCastException.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

abstract class zbl extends BaseImplementation.ApiMethodImpl {
    public zbl(GoogleApiClient googleApiClient) {
        super(Auth.GOOGLE_SIGN_IN_API, googleApiClient);
    }

    @Override
    @KeepForSdk
    public final void setResult(Object obj) {
        setResult((Result) obj);
    }
}
