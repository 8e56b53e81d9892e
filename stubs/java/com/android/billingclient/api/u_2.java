// Stand-in for a Play Billing internal task under its obfuscated name: the client (b) and its result callback a().
package com.android.billingclient.api;

import android.util.Log;

public final class u_2 {
    public d_2 b;

    public void a(i result) {
        Log.d("BillingClient", "Task result: " + result);
    }
}
