// Stand-in for Play services' sign-in service. There is no Google account service here: a silent
// sign-in answers without an account, and revoking access answers success, since nothing was granted.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;

public class zbs {
    /** Silent sign-in. */
    public void zbc(zba callbacks, GoogleSignInOptions options) {
        callbacks.zbd(null, new Status());
    }

    /** Revoke access (also used for sign-out). */
    public void zbe(zba callbacks, GoogleSignInOptions options) {
        callbacks.zbc(Status.RESULT_SUCCESS);
    }
}
