// Stand-in for Play services' sign-in callbacks base (BaseSignInCallbacks): the sign-in service
// answers through these; each call ignores the answers it is not waiting for.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class zba {
    /** Answer to a sign-in: the account (null when not signed in) and the status. */
    public void zbd(GoogleSignInAccount account, Status status) {
    }

    /** Answer to a revoke-access or sign-out. */
    public void zbc(Status status) {
    }
}
