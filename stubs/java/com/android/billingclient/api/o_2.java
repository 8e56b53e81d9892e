// Stand-in for a Play Billing object under its obfuscated name, used in several roles: product query
// params (c: the product ids), a chain/holder node (c), and the setup listener of the start-up billing
// state (constructed with it).
package com.android.billingclient.api;

import android.util.Log;

public final class o_2 implements e_2 {
    public Object c;

    public o_2() {
    }

    public o_2(Object holder) {
        this.c = holder;
    }

    @Override
    public void e(i result) {
        Log.d("BillingClient", "Setup finished: " + result);
    }

    @Override
    public void d() {
        Log.d("BillingClient", "Service disconnected");
    }
}
