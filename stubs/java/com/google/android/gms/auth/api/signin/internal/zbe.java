// Stand-in for Play services' sign-in client (SignInClientImpl): its options and its service.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public class zbe implements Api.AnyClient {
    private final GoogleSignInOptions options;
    private final zbs service = new zbs();

    public zbe(GoogleSignInOptions options) {
        this.options = options;
    }

    public GoogleSignInOptions zba() {
        return options;
    }

    public Object getService() {
        return service;
    }
}
