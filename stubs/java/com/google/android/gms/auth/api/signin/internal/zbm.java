// Stand-in for Play services' sign-in helpers (zbm): the sign-in intent, reading its result, and the
// calls run on a client.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class zbm {
    private zbm() {
    }

    /** The intent that opens the sign-in screen of this app. */
    public static Intent zba(Context context, GoogleSignInOptions options) {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setClass(context, SignInHubActivity.class);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /** The result the sign-in screen returned (no account); null when the data carries no status. */
    public static GoogleSignInResult zbg(Intent data) {
        if (data == null || !data.hasExtra("googleSignInStatus")) {
            return null;
        }
        return new GoogleSignInResult(null, new Status());
    }

    public static OptionalPendingResult zbd(GoogleApiClient client, Context context, GoogleSignInOptions options, boolean cached) {
        return new OptionalPendingResult(client.execute(new zbg(client, context, options)));
    }

    public static PendingResult zbe(GoogleApiClient client, Context context, boolean cached) {
        return client.execute(new zbk(client));
    }

    public static PendingResult zbf(GoogleApiClient client, Context context, boolean cached) {
        return client.execute(new zbk(client));
    }
}
