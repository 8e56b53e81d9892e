// Stand-in for Play services' com.google.android.gms.auth.api.Auth: the sign-in API and the key of its client.
package com.google.android.gms.auth.api;

import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api.ClientKey zbb = new Api.ClientKey();
    public static final Api GOOGLE_SIGN_IN_API = new Api(zbb);

    private Auth() {
    }
}
