// Stand-in for Play Billing's BillingClient.Builder under its obfuscated name: a (pending-purchases option),
// c (the purchases listener), a() builds the client.
package com.android.billingclient.api;

import android.content.Context;

public final class c_2 {
    public f_2 a;
    public m_2 c;

    public c_2(Context context) {
    }

    public d_2 a() {
        if (c == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        return new d_2(c);
    }
}
