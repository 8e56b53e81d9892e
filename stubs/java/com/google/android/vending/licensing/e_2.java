// Stand-in for the licensing library's LicenseChecker (obfuscated name e_2). There is no licence
// server here: the check always gets NOT_LICENSED, which the policy records in its store.
package com.google.android.vending.licensing;

import android.content.Context;

public final class e_2 {
    public final h_2 policy;

    public e_2(Context context, h_2 policy) {
        this.policy = policy;
    }

    /** Asks the licence server, which refuses, and hands the answer to the policy. */
    public void checkAccess() {
        policy.processServerResponse(h_2.NOT_LICENSED);
    }
}
