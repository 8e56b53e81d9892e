// Stand-in for Play services' SignInHubActivity: the sign-in screen; it keeps the result code and
// data it will return (canceled with no data until a sign-in sets them).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;

public class SignInHubActivity extends Activity {
    public int resultCode = RESULT_CANCELED;
    public Intent resultData;

    public int zba() {
        return resultCode;
    }

    public Intent zbb() {
        return resultData;
    }
}
